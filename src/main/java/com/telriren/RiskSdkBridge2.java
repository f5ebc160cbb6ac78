package com.telriren;

import android.app.Application;
import android.content.Context;

import com.telriren.mobrisk.TDBehaviorResult;
import com.telriren.mobrisk.TDRiskOption;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public abstract class RiskSdkBridge2 {

    /**
     * Loaded by init. start, stop and queryBehavior load it lazily when it is still null, each
     * from its own encoded name.
     */
    public static Class shieldClass;

    /**
     * Calls a static method taking (Context, Map) with the option values. Returns false on any
     * Throwable, including reflection and invocation errors. shieldClass stays set if loading
     * succeeded but a later step failed.
     */
    public static boolean init(Application application, TDRiskOption opt) {
        try {
            shieldClass = Class.forName(decode(48,
                    "4a1816574e121312130415121e0e0e1215544e041213191d030b1209486e041233191d030b1209"));
            Object[] objArr = new Object[2];
            Map hashMap = new HashMap();
            hashMap.put(decode(50, "590705100c1d01"), opt.getPartner());

            hashMap.put(decode(43, "4a031514150904"), opt.getCountry());

            hashMap.put(decode(37, "4810013a2f1d"), opt.getAppKey());

            hashMap.put(decode(35, "4b000a0e1018011a3d3b0703233a030f2d3d06"), opt.getBehaviorHttpTimeOut());

            Method declaredMethod = shieldClass.getDeclaredMethod(decode(81, "40727268564b6869524a7168737468"),
                    new Class[]{Context.class, Map.class});
            declaredMethod.setAccessible(true);
            // The application context is passed rather than the Application itself.
            objArr[0] = application.getApplicationContext();
            objArr[1] = hashMap;
            declaredMethod.invoke(null, objArr);
            return true;
        } catch (Throwable e) {
            new ThrowableHolder(e);
            return false;
        }
    }

    public static void start() {
        try {
            if (shieldClass == null) {
                shieldClass = Class.forName(decode(104,
                        "4a404e0f164a4b4a4b5c4d4a4656564a4d0c165c4a4b41455b534a5110365c4a6b41455b534a51"));
            }
            // A zero-argument static method, so the receiver is null. Every failure is swallowed.
            Method declaredMethod = shieldClass.getDeclaredMethod(decode(41, "5a0a181e0b"), null);
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(null, null);
        } catch (Throwable e) {
            new ThrowableHolder(e);
        }
    }

    public static void stop() {
        try {
            if (shieldClass == null) {
                shieldClass = Class.forName(decode(112,
                        "4a5856170e525352534455525e4e4e5255140e445253595d434b5249082e445273595d434b5249"));
            }
            Method declaredMethod = shieldClass.getDeclaredMethod(decode(54, "5a15090d"), null);
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(null, null);
        } catch (Throwable e) {
            new ThrowableHolder(e);
        }
    }


    /**
     * Never throws. Failures come back as code -1 with a message and null data.
     */
    public static TDBehaviorResult queryBehavior() {
        try {
            if( shieldClass == null ) {
                shieldClass = Class.forName(decode(8,
                        "4a202e6f762a2b2a2b3c2d2a2636362a2d6c763c2a2b21253b332a3170563c2a0b21253b332a31"));
            }
            Method declaredMethod = shieldClass.getDeclaredMethod(decode(65, "4a6966656c6372"),null);
            declaredMethod.setAccessible(true);
            Map map = null;
            Object invoke = declaredMethod.invoke(null, null);
            // A result that is not a Map is treated as a missing result.
            if (invoke instanceof Map) {
                map = (Map) invoke;
            }
            if (map == null) {
                return new TDBehaviorResult(-1,
                        decode(38, "6a2e01020b04155644050a070b035c18501514041b1a564b18514c191b02"), null);
            }

            // Stays -1 when the code entry is absent.
            int code = -1;
            if( map.get(decode(12, "4a242329")) != null ) {
                // A non-numeric value or a value that is not a String throws. The outer catch then
                // turns that into a -1 result.
                code = Integer.parseInt((String) map.get(decode(101, "4a4d4a40")));
            }
            String msg = (String) map.get(decode(121, "444349"));
            String behaviorData = (String) map.get(decode(45, "5918111c0a070c"));
            return new TDBehaviorResult(code, msg, behaviorData);
        } catch (Throwable e2) {
            new ThrowableHolder(e2);
            return new TDBehaviorResult(-1, decode(11, "6a032c2f2629387b6928272a262e71") + e2.getMessage(), null);
        }
    }


    public static String decode(final int n, final String s) {
        String s2;
        try {
            final int n2 = s.length() / 2;
            final char[] charArray = s.toCharArray();
            final byte[] array = new byte[n2];
            for (int i = 0; i < n2; ++i) {
                final int n3 = i * 2;
                final int index;
                array[i] = (byte) (((index = "0123456789abcdef".indexOf(charArray[n3])) << 4) | "0123456789abcdef".indexOf(charArray[n3 + 1]));
            }
            // Same scheme as the other decode helpers, with key (n ^ 0x24) and a first-byte
            // constant of 0x29. n5 is kept as a long, but only its low byte is stored at each
            // step.
            final byte b = (byte) (n ^ 0x24);
            final long n4 = (byte) (array[0] ^ 0x29);
            long n5;
            array[0] = (byte) (n5 = n4);
            for (int j = 1; j < n2; ++j) {
                n5 = (array[j] ^ n5 ^ b);
                array[j] = (byte) n5;
            }
            s2 = new String(array, "UTF-8");
            return s2;
        } catch (Exception ex) {
            s2 = "";
        }
        return s2;
    }

    /**
     * String concatenation appends "null" when obj is null.
     */
    public static String initFailure(final Throwable obj) {
        return decode(39, "7d1305240e0a141c051e514a04041e5745040b060a025d19") + obj;
    }

    public static String reflectFailure(final Throwable obj) {
        return decode(84, "7d6076577d79676f766d2223776b6f3a6a35356d6d") + obj;
    }

    public static String invokeFailure(final Throwable obj) {
        return decode(17, "7d253312383c222a33286766322026337b2f70702828") + obj;
    }

    public static String describe(final Throwable obj) {
        return decode(119, "7d4355745e5a444c554e01105f50535a55441d4916164e4e") + obj;
    }
}
