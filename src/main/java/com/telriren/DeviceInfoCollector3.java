package com.telriren;

import android.text.TextUtils;

import com.telriren.android.shell.common.HelperJNI;

import org.json.JSONObject;

/**
 * Runs up to 19 native lookups and stores each non-empty result under its index as a string key.
 * Indexes that produce nothing leave gaps.
 */
public final class DeviceInfoCollector3 implements Supplier {
    @Override
    public final Object get() {
        String[] deviceNames = DeviceUtils.names;
        JSONObject data = new JSONObject();
        String[] names = new String[]{DeviceUtils.decode("0d5353490e095141190c405943145a4f0a42455551", 112),
                DeviceUtils.decode("0d2d2d3770772f3f67603c372c277a66", 14),
                DeviceUtils.decode("0d66667c3b3c64742c3e75697970", 69),
                DeviceUtils.decode("0d38382265623a2a726239150b242d2e13043a3b373d3e", 27),
                DeviceUtils.decode("0d66667c3b3c64742c2160767d", 69),
                DeviceUtils.decode("0d64647e393e66762e396341787144236d783d75726266", 71),
                DeviceUtils.decode("0d00001a5d5a02124a510714011913", 35),
                DeviceUtils.decode("0d37372d6a6d35257d73343a212d292f2b3620", 20),
                DeviceUtils.decode("164814105b42495e5c171a5a5f434853581f0a415d4d44", 113),
                DeviceUtils.decode("05494c505b7f5d251e524b51617d525f", 98),
                DeviceUtils.decode("051d18040f2b09714a061f05352a0701030a2520101913", 54),
                DeviceUtils.decode("16015d421e01170d0a0b465f1013070f1b1e0b1d1b0b0b", 56),
                DeviceUtils.decode("14565442595944191d5b44424808044e", 103),
                DeviceUtils.decode("147a786e75756835296e626e55016e6f6868", 75),
                DeviceUtils.decode("142725332828356874333f330815323232", 22),
                DeviceUtils.decode("15120e1e5d5b134e4e010c083c3a040a0e1115", 34),
                DeviceUtils.decode("150519094a4c0459531e162a2a101a0c0b0c1c", 53),
                DeviceUtils.decode("16045855141902011a171c180e", 61),
                DeviceUtils.decode("0d11110b4c4b13035b49021e0e4e4b140b0915", 50)};

        // The bound 19 must match the length of names. A larger bound would throw inside the try
        // and end collection early.
        for (int i = 0; i < 19; i++) {
            try {
                Object info = HelperJNI.callNative(52, new Object[]{names[i]});
                if (info != null) {
                    // A result that is not a String throws ClassCastException. The catch then
                    // stops the loop and keeps earlier entries.
                    String value = (String)info;
                    if (!TextUtils.isEmpty(value)) {
                        data.put(String.valueOf(i), value);
                    }
                }
            } catch (Exception e) {
                // stop collecting, keep what was gathered so far
                break;
            }
        }
        // Returns null rather than "{}" when no lookup produced a value.
        if (data.length() > 0) {
            return data.toString();
        }

        return null;
    }
}
