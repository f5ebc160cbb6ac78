/*
 * Wraps one class loaded by name and calls its declared methods reflectively, passing the Class
 * object as receiver, which Method.invoke ignores for static methods. invoke matches by name alone
 * against the cached declared methods. invokeDeclared matches an exact signature and first
 * consults the subclass's isValid. Both return null on any failure.
 */
package com.telriren;

import java.lang.reflect.Method;

public abstract class ReflectiveInvoker {
    public String name;
    public RiskConfig config;
    public final Class clazz;
    public Method[] methods;

    public abstract String getName();

    /**
     * A missing class is rethrown as ClassLoadException carrying the name and the original cause,
     * and declared methods are cached right away.
     */
    public ReflectiveInvoker(String className) throws ClassLoadException {
        Class loaded;
        try {
            loaded = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new ClassLoadException(decode("440108121a0a46", 42) + className + decode("0969263c73612e3d3c2d", 14), e);
        }
        this.clazz = loaded;
        this.methods = this.clazz.getDeclaredMethods();
    }

    public final Object invoke(String methodName, Object... args) {
        try {
            Method method = null;
            // methods is public and non-final, so a null value is refilled from the class here.
            if (this.methods == null) {
                this.methods = this.clazz.getDeclaredMethods();
            }
            Method[] candidates = this.methods;
            int length = candidates.length;
            int i = 0;
            while (i < length) {
                Method candidate = candidates[i];
                // The first name match wins, so among overloads the one chosen follows
                // getDeclaredMethods order, which is unspecified. No match leaves method null, and
                // the resulting NullPointerException is caught and returns null.
                if (candidate.getName().equals(methodName)) {
                    method = candidate;
                    break;
                }
                i++;
            }
            method.setAccessible(true);
            return method.invoke(this.clazz, args);
        } catch (Throwable e) {
            return null;
        }
    }

    public final Object invokeDeclared(String methodName, Class[] parameterTypes, Object... args) {
        try {
            // A name the subclass rejects returns null without any reflective lookup.
            if (isValid(methodName)) {
                Method declaredMethod = this.clazz.getDeclaredMethod(methodName, parameterTypes);
                declaredMethod.setAccessible(true);
                return declaredMethod.invoke(this.clazz, args);
            }
            String.format(decode("44434a505848044417120c49505d464a054417120043414757411205404a56", 104), new Object[]{getName(), methodName});
            return null;
        } catch (Throwable e) {
            return null;
        }
    }

    public abstract boolean isValid(String methodName);

    // Decodes a hex string whose bytes are chained together with XOR.
    public static String decode(String hex, int key) {
        try {
            int length = hex.length() / 2;
            char[] chars = hex.toCharArray();
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                int high = "0123456789abcdef".indexOf(chars[pos]) << 4;
                bytes[i] = (byte) ("0123456789abcdef".indexOf(chars[pos + 1]) | high);
            }
            // The XOR chain works as in the other decoder, but with 0x29 for both the first byte
            // and the key mask.
            byte mask = (byte) (key ^ 0x29);
            byte current = (byte) (bytes[0] ^ 0x29);
            bytes[0] = current;
            for (int i = 1; i < length; i++) {
                current = (byte) (current ^ bytes[i] ^ mask);
                bytes[i] = current;
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
