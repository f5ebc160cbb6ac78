package com.telriren;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.location.Location;
import android.location.LocationManager;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * One entry per watched API: the declaring class's binary name, the member name and the exact
 * parameter types. findId matches on all three, so entries that share a class and member can
 * differ only by their parameter list.
 */
public class SensitiveApiEntry {

    public int id;
    public String className;
    public String memberName;
    public Class[] paramTypes;

    public SensitiveApiEntry(int id, String className, String memberName, Class[] paramTypes) {
        this.id = id;
        this.className = className;
        this.memberName = memberName;
        this.paramTypes = paramTypes;
    }

    /**
     * Filled once during class initialisation. List order is the order findId tries, so the
     * earliest matching entry decides the returned id. The ids are neither ascending nor
     * contiguous.
     */
    public static final ArrayList ENTRIES = new ArrayList();

    static {
        // getName gives the binary name of a nested class, with '$' before the inner name. A
        // target must use that form to match the class name of this entry, and the same holds for
        // the other nested classes below.
        ENTRIES.add(new SensitiveApiEntry(0,
                Settings.System.class.getName(),
                decode("7d5b487e7e5f425e50", 0x1c), new Class[]{ContentResolver.class, String.class}));
        ENTRIES.add(new SensitiveApiEntry(1,
                SharedPreferences.Editor.class.getName(),
                decode("6a7d795f5f7e637f71", 0x3d), new Class[]{String.class, String.class}));
        ENTRIES.add(new SensitiveApiEntry(3,
                TelephonyManager.class.getName(),
                decode("7d495a6c6d5c5a5b5a50404c5c7066", 0xe), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(4,
                TelephonyManager.class.getName(),
                decode("7d3f2c05183a3669420625323a2a", 0x78), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(5,
                TelephonyManager.class.getName(),
                decode("7d697a5b4a7874616d4746", 0x2e), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(6,
                TelephonyManager.class.getName(),
                decode("7d4c5f6c774844486662464b6c7556414959", 0xb), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(7,
                TelephonyManager.class.getName(),
                decode("7d01122439073d3514180b0e21381b0c0414", 0x46), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(8,
                TelephonyManager.class.getName(),
                decode("7d2a391203392b30353100043233322e23181234", 0x6d), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(9,
                TelephonyManager.class.getName(),
                decode("7d6f7c57467c6e7570744952787a7e78767051426165", 0x28), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(10,
                TelephonyManager.class.getName(),
                decode("7d4655637e40667b515357515f59786b484c", 0x1), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(11,
                TelephonyManager.class.getName(),
                decode("7d4655607c43454f75694d51", 0x1), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(12,
                TelephonyManager.class.getName(),
                decode("7d3a290213293b2025210715312d", 0x7d), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(13, TelephonyManager.class.getName(),
                decode("7d283b1d0c232a0a0926283f372c2b", 0x6f), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(14,
                TelephonyManager.class.getName(),
                decode("7d4e5d7c6d5f53464a7a70455e4f5a5f5b7f7f5b4d564a4d", 0x9), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(15,
                WifiInfo.class.getName(),
                decode("7d5241697c5272755046474650", 0x15), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(16,
                WifiInfo.class.getName(),
                decode("7d51426e6a62765345444553", 0x16), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(17,
                WifiInfo.class.getName(),
                decode("7d776452756f78", 0x30), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(18,
                WifiInfo.class.getName(),
                decode("7d22311631203a2d", 0x65), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(19,
                WifiManager.class.getName(),
                decode("7d1f0c2a311c1d161b0a001b1c3a3a1514", 0x58), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(20,
                WifiManager.class.getName(),
                decode("7d3427061a3d250f113e3f", 0x73), new Class[]{}));
        ENTRIES.add(new SensitiveApiEntry(21, WifiManager.class.getName(),
                decode("7d43506671434e7d765747585946", 0x4), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(22, NetworkInterface.class.getName(),
                decode("7d54476c7d47554e4b4f74714c47414251545040", 0x13), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(23, Proxy.class.getName(),
                decode("7d3d2e03182338", 0x7a), new Class[]{Context.class}));

        ENTRIES.add(new SensitiveApiEntry(24, Proxy.class.getName(),
                decode("7d0f1c2932100b", 0x48), new Class[]{Context.class}));

        ENTRIES.add(new SensitiveApiEntry(25, System.class.getName(),
                decode("7d190a3f3906040e0c1d16", 0x5e), new Class[]{String.class}));
        ENTRIES.add(new SensitiveApiEntry(26, PackageManager.class.getName(),
                decode("7d4d5e726852485a424f46586d7e4d4745494d64604347", 0xa), new Class[]{String.class}));
        ENTRIES.add(new SensitiveApiEntry(27, PackageManager.class.getName(),
                decode("7d7d6e5b4e7d7775797d53587776", 0x3a), new Class[]{String.class, int.class}));

        ENTRIES.add(new SensitiveApiEntry(28, PackageManager.class.getName(),
                decode("7d45567a605a40524a474e467376454f4d414551", 0x2), new Class[]{int.class}));

        ENTRIES.add(new SensitiveApiEntry(29, File.class.getName(),
                decode("7d43507462505d425840507470545d", 0x4), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(30, ActivityManager.class.getName(),
                decode("7d051621201c0700000e3432151f1f", 0x42), new Class[]{int.class}));

        ENTRIES.add(new SensitiveApiEntry(31, ComponentName.class.getName(),
                decode("7d20330613202a282420090d2e2a", 0x67), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(32, Modifier.class.getName(),
                decode("733f180a30383a36", 0x60), new Class[]{int.class}));

        ENTRIES.add(new SensitiveApiEntry(33, Debug.class.getName(),
                decode("73577a6c4a5a5f4d4f5a7c614c4d464b5a5c4c", 0x8), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(34, android.os.Process.class.getName(),
                decode("774479695d", 0x15), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(35, TimeZone.class.getName(),
                decode("7d5e4d7a6f4a64755c494a4d", 0x19), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(36, TimeZone.class.getName(),
                decode("7d37240522323207222a323c21", 0x70), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(37, Locale.class.getName(),
                decode("7d7b68415476706b6d7f7b", 0x3c), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(38, Intent.class.getName(),
                decode("7d495a766c515a4051", 0xe), new Class[]{String.class}));

        // These three entries exist only below API 28. On newer devices findId can never return
        // 39, 2 or 63.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            ENTRIES.add(new SensitiveApiEntry(39, Intent.class.getName(),
                    decode("7d2437171b2a2035", 0x63), new Class[]{String.class}));
            // Unlike the other entries, this one and the next name their class by a string rather
            // than a class literal. No class literal has to resolve for them when this class
            // loads.
            ENTRIES.add(new SensitiveApiEntry(2,
                    decode("7b313428233833747f2263431434392f36031c23212b2938233228", 0x7b),
                    decode("7d4152", 0x6), new Class[]{String.class, String.class}));
            ENTRIES.add(new SensitiveApiEntry(63,
                    decode("7b515448435853141f4203237454594f56637c43414b4958435248", 0x1b),
                    decode("7d3d2e", 0x7a), new Class[]{String.class}));
        }
        ENTRIES.add(new SensitiveApiEntry(40, Intent.class.getName(),
                decode("7d2132150e23202a272c081e2f2530", 0x66), new Class[]{String.class, boolean.class}));
        ENTRIES.add(new SensitiveApiEntry(41, Intent.class.getName(),
                decode("7d697a5d50667a4b56676d78", 0x2e), new Class[]{String.class, byte.class}));
        ENTRIES.add(new SensitiveApiEntry(42, Intent.class.getName(),
                decode("7d3320160a362c37000c3d3722", 0x74), new Class[]{String.class, short.class}));
        ENTRIES.add(new SensitiveApiEntry(43, Intent.class.getName(),
                decode("7d3320061a3822060c3d3722", 0x74), new Class[]{String.class, char.class}));
        ENTRIES.add(new SensitiveApiEntry(44, Intent.class.getName(),
                decode("7d3d2e0218250e0233392c", 0x7a), new Class[]{String.class, int.class}));
        ENTRIES.add(new SensitiveApiEntry(45, Intent.class.getName(),
                decode("7d293a13082a220916272d38", 0x6e), new Class[]{String.class, long.class}));
        ENTRIES.add(new SensitiveApiEntry(46, Intent.class.getName(),
                decode("7d5546657d545942666a5b5144", 0x12), new Class[]{String.class, float.class}));
        ENTRIES.add(new SensitiveApiEntry(47, Intent.class.getName(),
                decode("7d1d0e2f34050811163f2213190c", 0x5a), new Class[]{String.class, double.class}));
        ENTRIES.add(new SensitiveApiEntry(48, Intent.class.getName(),
                decode("7d66754343627f636d4659686277", 0x21), new Class[]{String.class}));

        ENTRIES.add(new SensitiveApiEntry(49, Display.class.getName(),
                decode("7d392a1805362b27", 0x7e), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(50, Display.class.getName(),
                decode("7d293a170627252437", 0x6e), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(51, BluetoothAdapter.class.getName(),
                decode("7d110226361305040513", 0x56), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(52, Settings.Secure.class.getName(),
                decode("7d687b4d4d6c716d63", 0x2f), new Class[]{ContentResolver.class, String.class}));

        ENTRIES.add(new SensitiveApiEntry(53, ActivityManager.class.getName(),
                decode("7d1c0f2736161c03152e391617", 0x5b), new Class[]{ActivityManager.MemoryInfo.class}));

        ENTRIES.add(new SensitiveApiEntry(54, StatFs.class.getName(),
                decode("7d190a2d3518171323210804", 0x5e), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(55, StatFs.class.getName(),
                decode("7d2e3d1a022f202414163f33050f2d25", 0x69), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(56, StatFs.class.getName(),
                decode("7d0b183f270a05012125131213", 0x4c), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(57, StatFs.class.getName(),
                decode("7d2033140c212e2a0a0e3839381a01232b", 0x67), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(58, StatFs.class.getName(),
                decode("7d524165674758555d535e59777e535c5848", 0x15), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(59, StatFs.class.getName(),
                decode("7d05163230100f020a04090e2029040b0f1f3824060e", 0x42), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(60, Location.class.getName(),
                decode("7d796a43566e66667a6a7a", 0x3e), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(61, Location.class.getName(),
                decode("7d34270e15373f382b372737", 0x73), new Class[]{}));
        ENTRIES.add(new SensitiveApiEntry(62, InetAddress.class.getName(),
                decode("731134280b1419080903212e0b1d1c1d0b", 0x4e), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(64, LocationManager.class.getName(),
                decode("7d6f7c55407f6a52486c75744f4e616f78706b6c", 0x28), new Class[]{String.class}));

        ENTRIES.add(new SensitiveApiEntry(65,
                Camera.class.getName(),
                decode("691c1b2e281d19150618293b17060b0d1d", 0x4f),
                new Class[]{SurfaceTexture.class}));

        // Array and primitive types contribute getName forms such as "[B" or "int" to the joined
        // parameter list. The target must spell them that way too.
        ENTRIES.add(new SensitiveApiEntry(66,
                Camera.class.getName(),
                decode("69696e5b5d686c60736d4b5d727f717c7d774341626355486c7f7c68", 0x3a),
                new Class[]{Camera.PreviewCallback.class}));

        ENTRIES.add(new SensitiveApiEntry(67,
                Camera.class.getName(),
                decode("7b7a7f585d727f717c7d7756486c7f7c68", 0x3a),
                new Class[]{byte[].class}));

        ENTRIES.add(new SensitiveApiEntry(68,
                Camera.class.getName(),
                decode("696661545267636f7c6244527d707e737278", 0x35),
                new Class[]{Camera.PreviewCallback.class}));

        ENTRIES.add(new SensitiveApiEntry(69,
                Camera.class.getName(),
                decode("694e496379536e635f437c7a4f4b47544a6c7a5558565b5a50", 0x1d),
                new Class[]{Camera.PreviewCallback.class}));

        ENTRIES.add(new SensitiveApiEntry(70,
                Camera.class.getName(),
                decode("6e6f70744f43706d7b7d6d", 0x3f),
                new Class[]{Camera.ShutterCallback.class}));

        ENTRIES.add(new SensitiveApiEntry(71,
                Camera.class.getName(),
                decode("693022243113152024283b25", 0x72), new Class[]{}));

        ENTRIES.add(new SensitiveApiEntry(72,
                Camera.class.getName(),
                decode("695750656356525e4d53726c5b425d4c59", 0x4),
                new Class[]{SurfaceHolder.class}));

        ENTRIES.add(new SensitiveApiEntry(73,
                CameraManager.class.getName(),
                decode("753f352b0d022c283733", 0x65),
                new Class[]{String.class, CameraDevice.StateCallback.class, Handler.class}));

        ENTRIES.add(new SensitiveApiEntry(74,
                CameraManager.class.getName(),
                decode("756a607e5857797d6266", 0x30),
                new Class[]{String.class, Executor.class, CameraDevice.StateCallback.class}));

        ENTRIES.add(new SensitiveApiEntry(75,
                CaptureRequest.Builder.class.getName(),
                decode("7b5b5e6e6b4d4b5c4f", 0x1b),
                new Class[]{Surface.class}));

        ENTRIES.add(new SensitiveApiEntry(76,
                CaptureRequest.Builder.class.getName(),
                decode("7828233a37", 0x7a), new Class[]{}));
    }

    /**
     * Serialised as a JSON object by toString.
     */
    public final HashMap attributes = new HashMap();

    // Hex-decodes the input, then undoes a running XOR chain keyed by num.
    public static String decode(String str, int num) {
        // Any exception here ends in the empty result below. An empty input fails on bytes[0], for
        // example. An odd trailing character is ignored because len rounds down.
        try {
            int len = str.length() / 2;
            byte[] bytes = new byte[len];
            char[] chars = str.toCharArray();
            for (int i = 0; i < len; ++i) {
                // The format and parse round-trip back to i * 2. For i = 3 this gives "6", then 6,
                // so byte 3 comes from characters 6 and 7.
                String sub = Integer.toString(i * 2, 16);
                bytes[i] = (byte) ("0123456789abcdef".indexOf(chars[Integer.parseInt(sub, 16)]) << 4 | "0123456789abcdef".indexOf(chars[Integer.parseInt(sub, 16) + 1]));
            }
            // Every call derives a single key from num. For num 0x1c the key is 0x45 ^ 0x1c =
            // 0x59.
            byte key = (byte) (0x45 ^ num);
            int i = 0;
            // The first byte uses only the fixed 0x1a. Each later byte also mixes in the already
            // decoded byte before it, so the loop must run front to back.
            byte prev = (byte) (0x1a ^ bytes[0]);
            bytes[0] = prev;
            for (i = 1; i < len; ++i) {
                byte cur = bytes[i];
                // The chain uses prev, the decoded previous byte, not the raw input byte. A wrong
                // input byte therefore garbles both its own output and the next one.
                byte next = (byte) (cur ^ key ^ prev);
                bytes[i] = next;
                prev = next;
            }
            // The result is read as UTF-8. Invalid sequences are replaced by the charset decoder
            // rather than thrown.
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
        }
        return "";
    }

    @Override
    public final String toString() {
        // Builds the JSON from the current contents of attributes, so later changes to the map
        // show up on the next call.
        JSONObject jo = new JSONObject(this.attributes);
        decode("723e393d1f1128253e322e6a2424", 0x7c);
        jo.toString();
        return jo.toString();
    }

    /**
     * Returns the id of the first entry whose class name, member name and
     * parameter type list all occur in the target, or -1 if none matches.
     */
    public static int findId(String target) {
        // Raw list, so each element is cast back to SensitiveApiEntry. Only 4-argument entries are
        // added, so className, memberName and paramTypes are set for every element. A null target
        // throws on the first contains call.
        for (Object o : ENTRIES) {
            SensitiveApiEntry entry = (SensitiveApiEntry) o;
            // Plain substring tests, not token matches. A class name that is a prefix of another,
            // or a member name contained in a longer one, matches as well.
            if (target.contains(entry.className)) {
                if (target.contains(entry.memberName)) {
                    Class[] paramTypes = entry.paramTypes;
                    // Joins the parameter type names with the separator returned by decode. With
                    // no parameters the string stays empty, and every target contains it. Such
                    // entries therefore match on class and member alone.
                    StringBuilder sb = new StringBuilder();
                    for (Class c : paramTypes) {
                        if (sb.length() > 0) {
                            sb.append(decode("36", 75));
                        }
                        sb.append(c.getName());
                    }
                    // Containment also accepts a target whose parameter list merely includes this
                    // one. For instance, "java.lang.String" is found inside
                    // "java.lang.String,int". An entry with a shorter list placed earlier would
                    // capture the longer overload.
                    if (target.contains(sb.toString())) {
                        return entry.id;
                    }
                }
            }
        }
        // No entry matched. Callers must treat -1 as "not a listed API", since no entry uses it as
        // an id.
        return -1;
    }

    /**
     * Leaves every field null. An entry built this way must not be added to ENTRIES, because
     * findId would then throw on its className.
     */
    public SensitiveApiEntry() {
    }
}
