package com.telriren;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one provider per hash string. Callers reach the shared instance only through lookup, which
 * reads ServiceHolder.REGISTRY.
 */
public final class ReflectionLookup {

    /**
     * Only providers whose factory ran without throwing are stored. A null provider also stays
     * out, because ConcurrentHashMap rejects null values and that throw is caught.
     */
    public final ConcurrentHashMap registry = new ConcurrentHashMap(6);

    // Decodes a hex string whose bytes are chained with an XOR key derived from k.
    public static String decode(String input, int k) {
        try {
            // An odd trailing character is ignored. Empty input fails at data[0] and yields "".
            // Characters outside lowercase hex give indexOf -1, which silently produces wrong
            // bytes.
            byte[] data = new byte[input.length() / 2];
            char[] chars = input.toCharArray();
            String hex = "0123456789abcdef";
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte)((hex.indexOf(chars[i * 2]) << 4) | hex.indexOf(chars[i * 2 + 1]));
            }

            // Example: k = 63 gives 0x3F ^ 0x75 = 0x4A.
            int xorKey = k ^ 0x75;
            byte prev = (byte)(data[0] ^ 5);
            data[0] = prev;
            // Each byte is unmasked with the previous decoded byte, so the loop must run front to
            // back.
            for (int i = 1; i < data.length; i++) {
                byte next = (byte)(prev ^ data[i] ^ xorKey);
                data[i] = next;
                prev = next;
            }

            return new String(data, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public ReflectionLookup() {
        Map<String, ProviderFactory> definitions = new HashMap(6);
        definitions.put(decode("66464809104c4d4c4d5a4b4c4050504c4b0a0545405c574c4700145b4842404c48434f504d4d1703144a0202144a5c024a025c5c02145c0202644556", 63), () -> new FilterTag(decode("666d63223b676667667160676b7b7b6760212e6e6b777c676c2b3f7063696b676368647b66663c283f6129293f61772961297777293f7729294f6e7d", 20)));
        definitions.put(decode("664b45041d414041405746414d5d5d41460708484d515a414a0d1b504342535f40464c0c0e19470f0f1947510f470f51510f19510f0f694a45", 50), () -> new TokenHolder(decode("66232d6c75292829283f2e29253535292e6f602025393229226573382b2a3b37282e246466712f6767712f39672f673939677139676701222d", 90)));
        definitions.put(decode("664f410019454445445342454959594542030c4c49555e454e0901404f41565e4542030a1d430b0b1d43550b430b55550b1d550b0b6d5b48", 54), () -> new ResultInfo(decode("66545a1b025e5f5e5f48595e5242425e59181757524e455e55121a5b545a4d455e5918110658101006584e1058104e4e10064e1010764053", 45)));
        definitions.put(decode("66666829306c6d6c6d7a6b6c6070706c6b2a2565607c776c6720377c617776773623346a2222346a7c226a227c7c22347c2222446677", 31), () -> new ShieldCheck(decode("66606e2f366a6b6a6b7c6d6a6676766a6d2c2363667a716a6126317a677170713025326c2424326c7a246c247a7a24327a2424426071", 25)));
        definitions.put(decode("661a14554c101110110617101c0c0c10175659191c000b101b5c4f08191916111e1f575f48165e5e4816005e165e00005e48005e5e381e07", 99), () -> new WifiInfoKey(decode("66676928316d6c6d6c7b6a6d6171716d6a2b2464617d766d6621327564646b6c63622a22356b2323356b7d236b237d7d23357d232345637a", 30)));
        definitions.put(decode("66242a6b722e2f2e2f38292e2232322e29686727223e352e25626a2b2061617628606076283e6028603e3e60763e6060063b23", 93), () -> new ReflectiveConfig(decode("66474908114d4c4d4c5b4a4d4151514d4a0b0444415d564d46010948430202154b0303154b5d034b035d5d03155d0303655840", 62)));

        // Providers that fail to build are left out of the registry.
        for (Map.Entry<String, ProviderFactory> entry : definitions.entrySet()) {
            try {
                ReflectiveInvoker method = entry.getValue().create();
                registry.put(entry.getKey(), method);
            } catch (Throwable ignored) { }
        }
    }

    /**
     * Returns null for a null, empty or unregistered hash.
     */
    public static ReflectiveInvoker lookup(String hash) {
        ReflectionLookup lookup = ServiceHolder.REGISTRY;
        if (TextUtils.isEmpty(hash)) return null;
        return (ReflectiveInvoker) lookup.registry.get(hash);
    }
}
