/*
 * Gathers up to five kinds of findings into a JSON array string, with collect calling
 * collectFileInfo, a native command-line query, an optional native check, collectReflectInfo and
 * checkFd in turn. collectFileInfo reads a number out of a file, then keeps the lines of a
 * native-supplied listing that mention it and whose derived file paths exist. collectReflectInfo
 * walks a static instance by reflection and records class names that differ from expected ones.
 * checkFd opens a scratch file and checks where its descriptor link really points. Each collector
 * returns null or an empty object when it finds nothing, and collect leaves those out.
 */
package com.telriren;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.telriren.android.shell.common.HelperJNI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeviceInfoCollector2 {

    // decodes a hex string whose bytes are XOR-chained with the given key
    public static String decode(String hex, int key) {
        try {
            // Two hex digits make one byte, so an odd trailing character is ignored; an empty
            // string leaves data empty, data[0] below throws, and the catch turns that into an
            // empty result.
            int len = hex.length() / 2;
            char[] chars = hex.toCharArray();
            byte[] data = new byte[len];
            for (int i = 0; i < len; i++) {
                // Only lowercase hex digits are found by indexOf; any other character gives -1 and
                // corrupts that byte instead of failing.
                data[i] = (byte) ("0123456789abcdef".indexOf(chars[i * 2]) << 4 | "0123456789abcdef".indexOf(chars[i * 2 + 1]));
            }
            // The per-call key is mixed with 0x11 first, so for key 59 the chaining value k is 59
            // ^ 17 = 42.
            byte k = (byte) (key ^ 0x11);
            // The first byte has no predecessor, so it uses a fixed mask instead of k.
            data[0] = (byte) (data[0] ^ 0x1e);
            for (int i = 1; i < len; i++) {
                // data[i - 1] already holds the decoded previous byte, so the loop must run left
                // to right.
                data[i] = (byte) (data[i] ^ data[i - 1] ^ k);
            }
            return new String(data, "UTF-8");
        } catch (Exception e) {
            // Any exception, including an unsupported charset, gives an empty string, which
            // callers cannot tell apart from an empty decoded value.
            return "";
        }
    }

    /**
     * Returns an object only when at least two listing lines match the extracted number and point
     * to existing files; every other outcome, including read failures, yields null.
     */
    public static JSONObject collectFileInfo() {
        String focusStr = null;
        JSONObject fileObject = new JSONObject();
        String filePath = decode("317528372666763c232063662e3f37302f", 59);
        CopyOnWriteArrayList temp = FileHelper.lines;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FileInputStream fis = null;
        try {
            // A read failure is swallowed and leaves baos empty, so the emptiness check below ends
            // in null.
            fis = new FileInputStream(filePath);
            byte[] buffer = new byte[4 * 1024];
            int t;
            while ((t = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, t);
            }
        } catch (Exception e) {
        } finally {
            IoUtils.closeQuietly(fis);
            IoUtils.closeQuietly(baos);
        }
        byte[] result = baos.toByteArray();
        String contentStr = new String(result);
        if (!TextUtils.isEmpty(contentStr)) {
            // lastIndexOf picks the final occurrence of each marker, so earlier copies in the file
            // are ignored.
            int startIndex = contentStr.lastIndexOf(decode("6b6071", 109));
            int endIndex = contentStr.lastIndexOf(decode("31216773", 111));
            if (startIndex >= 0) {
                // A missing end marker, or one at position 0, counts as absent and the number then
                // runs to the end of the content.
                endIndex = endIndex <= 0 ? contentStr.length() : endIndex;
                try {
                    // Skips the four characters that start at the marker. An end marker before
                    // them throws here, so focusStr stays null.
                    String focusContent = contentStr.substring(startIndex + 4, endIndex);
                    // The decoded text is used as a regular expression, and every match of it is
                    // removed before the digit check.
                    focusContent = focusContent.replaceAll(decode("14", 78), "");
                    if (!TextUtils.isEmpty(focusContent)) {
                        for (int i = 0; i < focusContent.length(); i++) {
                            // A single non-digit makes the whole method return null at once rather
                            // than just skipping this step.
                            if (!Character.isDigit(focusContent.charAt(i))) {
                                return null;
                            }
                        }
                        // For extracted digits 12345 the format receives 12345 - 10000 = 2345;
                        // digits beyond int range make parseInt throw, which leaves focusStr null.
                        focusStr = String.format(Locale.US, decode("6b4268394346", 22), Integer.parseInt(focusContent) - 10000);
                    }
                } catch (Exception ignore) {
                }
            }
        }
        if (TextUtils.isEmpty(focusStr)) {
            return null;
        }
        // Native selector 34 with argument 0 supplies the listing text that is split into lines
        // below.
        String mapStr = (String) HelperJNI.callNative(34, new Object[]{0});
        if (TextUtils.isEmpty(mapStr)) {
            return null;
        }
        String[] mapArray = mapStr.split(decode("14", 122));
        if (mapArray.length == 0) {
            return null;
        }
        int foundCount = 0;
        String so = null;
        for (int i = 0; i < mapArray.length; i++) {
            if (!mapArray[i].contains(focusStr)) {
                continue;
            }
            // Only the text after the last separator is kept; a separator at index 0 or none at
            // all keeps the whole line.
            int index = mapArray[i].lastIndexOf(decode("3e", 17));
            so = String.format(Locale.US, decode("3176382828737638282873376b", 44), mapArray[i].substring(index > 0 ? index + 1 : 0));
            File contentFile = new File(so);
            if (contentFile.exists()) {
                try {
                    // The first key carries no index and is overwritten with the same value on
                    // each match, while the other two keys carry the line index i, so each
                    // matching line adds its own pair.
                    fileObject.put(decode("784a405d5452", 84), focusStr);
                    fileObject.put(decode("7d2f29222c1a182960", 53) + i, contentFile.getAbsolutePath());
                    fileObject.put(decode("7d07010a0432300148", 29) + i + decode("3e3e77757937", 99), mapArray[i]);
                } catch (JSONException e) {
                }
                foundCount++;
            }
        }
        // One match alone is not enough; a single hit returns null just like none.
        if (foundCount > 1) {
            return fileObject;
        }
        return null;
    }

    /**
     * Any exception from the collectors or JSON calls turns the whole result into null, discarding
     * findings already gathered.
     */
    public static String collect(Context context, boolean isRoot) {
        try {
            JSONObject fileObject = collectFileInfo();
            String cmdLine = (String) HelperJNI.callNative(25, new Object[]{1});

            JSONObject temp = new JSONObject();
            JSONObject xposedObject = null;
            // The native check with selector 88 runs only when the caller passes isRoot, and
            // catching Throwable also covers errors raised by the native call.
            if (isRoot) {
                try {
                    Object bj = HelperJNI.callNative(88, new Object[]{context});
                    // Only a Boolean true records a finding; false or any other return type leaves
                    // xposedObject null.
                    if (bj instanceof Boolean && (boolean) bj) {
                        xposedObject = new JSONObject();
                        xposedObject.put(decode("78757f736c4d57615d4677535e6064766f6d71", 107), true);
                    }
                } catch (Throwable ignore) {
                    xposedObject = null;
                }
            }

            JSONObject reflectObject = collectReflectInfo();

            JSONObject hookFDObject = null;
            // checkFd relies on java.nio.file.Files and Paths, which Android provides only from
            // API 26.
            if (Build.VERSION.SDK_INT >= 26) {
                hookFDObject = checkFd(context.getApplicationInfo().dataDir);
            }


            temp.put(decode("7d5d5b505e79674c727c5e0d", 71), cmdLine);

            // This test misses collectors that return empty objects, so the length check after
            // building the array is still needed.
            if (fileObject == null && cmdLine == null && xposedObject == null && reflectObject == null && hookFDObject == null) {
                return null;
            }
            // Entries go in a fixed order: file matches, command line, native check, reflection,
            // descriptor.
            JSONArray modified = new JSONArray();
            if (fileObject != null && fileObject.length() != 0) {
                modified.put(fileObject);
            }
            if (!TextUtils.isEmpty(cmdLine)) {
                modified.put(temp);
            }
            if (xposedObject != null && xposedObject.length() != 0) {
                modified.put(xposedObject);
            }
            if (reflectObject != null && reflectObject.length() != 0) {
                modified.put(reflectObject);
            }
            if (hookFDObject != null && hookFDObject.length() != 0) {
                modified.put(hookFDObject);
            }
            if (modified.length() == 0) {
                return null;
            }
            return modified.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when the class, its method or the static instance can't be reached, otherwise
     * an object that is empty when every class matches its expected name.
     */
    public static JSONObject collectReflectInfo() {
        Class aClass = null;
        Method method = null;
        Object cInstance = null;
        Object objInstance = null;

        try {
            aClass = Class.forName(decode("7f4e4b575c474c0b1a405c44033c7b46484a48505a40", 80));
            method = aClass.getDeclaredMethod(decode("790112", 18));
        } catch (Throwable e) {
            decode("7d50565d537157452828615c5250524a405a15387456495b081e04", 74);
            e.toString();
        }

        if (aClass == null || method == null) {
            return null;
        }

        // Below API 26 the static instance is read from a different class and field.
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                Class ex = Class.forName(decode("7f50554942595215104e5f01307d4842404042526b735050595d48", 78));
                Field systemServiceRegistry = ex.getDeclaredField(decode("5702281d17151517073e2605050c081d2b300d0301031b110b", 27));
                systemServiceRegistry.setAccessible(true);
                // Field.get ignores its argument for a static field, so passing the Class object
                // works.
                cInstance = systemServiceRegistry.get(ex);
            } catch (Throwable e) {
            }
        } else {
            try {
                Class ex = Class.forName(decode("7f4b4e525942490e0b55441a2b6653595b5b594970684b4b424653786b51595b57", 85));
                Field sServiceManager = ex.getDeclaredField(decode("7962604246555859", 80));
                sServiceManager.setAccessible(true);
                cInstance = sServiceManager.get(ex);
            } catch (Exception e) {
            }
        }

        if (cInstance == null) {
            return null;
        }

        try {
            // A failed invoke leaves objInstance null, and then every later step is skipped and an
            // empty object is returned.
            objInstance = method.invoke(cInstance);
        } catch (Exception ignored) {
        }
        Class ibinderCls = null;
        if (objInstance != null) {
            ibinderCls = objInstance.getClass();
        }
        Object iinterface = null;
        if (ibinderCls != null) {
            try {
                // getDeclaredMethod searches only the runtime class itself, so a method declared
                // in a superclass is not found and iinterface stays null.
                Method queryLocalInterface = ibinderCls.getDeclaredMethod(decode("7f3a19032f22293f", 57));
                iinterface = queryLocalInterface.invoke(objInstance);
            } catch (Throwable e) {
            }
        }
        Class iinterfaceCls = null;
        if (iinterface != null) {
            iinterfaceCls = iinterface.getClass();
        }

        Class ihCls = null;
        // When the object is a dynamic proxy, its handler's class is recorded with no expected
        // name to compare against.
        if (objInstance instanceof Proxy) {
            try {
                InvocationHandler ih = Proxy.getInvocationHandler(objInstance);
                ihCls = ih.getClass();
            } catch (Throwable e) {
            }
        }

        JSONObject reflectInfo = new JSONObject();
        try {

            // Class names equal to the expected decoded names are left out, so only differing ones
            // reach the result.
            if (ibinderCls != null && !decode("7f75706c677c7730356b7a241d72586d67656567774e5675757c786d2c0d5d7b6d3c0e58676d7b", 107).equals(ibinderCls.getName())) {
                reflectInfo.put(decode("6d475a5456544c465c", 76), ibinderCls.getName());
            }
            if (iinterfaceCls != null && !decode("7f7b7e626972793e356829185f737e75635656696375", 101).equals(iinterfaceCls.getName())) {
                reflectInfo.put(decode("7c202c212a3c", 58), iinterfaceCls.getName());
            }
            if (ihCls != null) {
                reflectInfo.put(decode("76464045474658", 94), ihCls.getName());
            }
        } catch (Exception ignore) {
        }
        return reflectInfo;
    }

    /**
     * Returns an object describing a name mismatch, a readable parent or an exception message, or
     * null when the name matches and the parent is not readable.
     */
    public static JSONObject checkFd(String dataPath) {
        JSONObject reObject = new JSONObject();
        FileOutputStream fileOutputStream = null;
        String filePath = "";
        try {
            String fileName = decode("6a3e15053f3829", 63);
            filePath = dataPath + File.separator + fileName;
            // Creates or truncates the scratch file in dataPath; the finally block closes and
            // deletes it whichever way the method exits.
            fileOutputStream = new FileOutputStream(filePath);
            FileDescriptor fileDescriptor = fileOutputStream.getFD();
            // The descriptor's private int field is read by reflection; if the field is missing,
            // the exception is reported through the catch.
            Field mFd = fileDescriptor.getClass().getDeclaredField(decode("7a756264656f6d706f69", 101));
            mFd.setAccessible(true);
            Integer intFd = (Integer) mFd.get(fileDescriptor);
            // resolve the descriptor's link to compare it with the file just opened
            String procFdPath = String.format(Locale.US, decode("3179243b2a6a7a302f2c6f6f246d2c67", 55), intFd);
            Path realFdPath = Paths.get(procFdPath);
            Path realPath = Files.readSymbolicLink(realFdPath);
            String path = realPath.toString();
            // Only the final path segment is compared, so the same name in another directory still
            // passes; a link with no separator makes substring(-1) throw, which is reported as an
            // exception.
            if (!path.substring(path.lastIndexOf(File.separator)).equals(File.separator + fileName)) {
                reObject.put(decode("7815", 6), decode("5856533121432a", 79) + File.separator + fileName + decode("3e0c7e026a", 17) + path.substring(path.lastIndexOf(File.separator)));
                return reObject;
            }
            // replace swaps every occurrence of fileName in the resolved path, not only the last
            // segment.
            String parent = path.replace(fileName, decode("303e", 47));
            File parentFile = new File(parent);
            if (parentFile.canRead()) {
                reObject.put(decode("7835", 38), decode("58191c0a", 10));
            } else {
                return null;
            }
            return reObject;
        } catch (Exception e) {
            try {
                // A null message makes put remove the key, leaving an empty object that collect
                // then drops.
                reObject.put(decode("784a7372", 89), e.getMessage());
            } catch (JSONException ignore) {
            }
            return reObject;
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

}
