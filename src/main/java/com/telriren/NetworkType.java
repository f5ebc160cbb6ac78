/*
 * Classifies the device's active network into an integer code for callers. It needs a permission
 * check and the connectivity service, and both names come from this file's decode helper. On API
 * 29 and later it inspects NetworkCapabilities transports; below that it uses the legacy
 * NetworkInfo type. Each path maps to the same code set, and any failure or unknown case falls
 * back to 0.
 */
package com.telriren;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkType {

    /**
     * Same hex-and-chained-XOR scheme as the other decode helpers, but the first byte is XORed
     * with 0x32 and the mask is key ^ 0x2f; any exception yields "".
     */
    public static String decode(String encoded, int key) {
        try {
            int length = encoded.length() / 2;
            char[] chars = encoded.toCharArray();
            byte[] bytes = new byte[length];
            for (int index = 0; index < length; index++) {
                int pos = index * 2;
                int high = "0123456789abcdef".indexOf(chars[pos]) << 4;
                bytes[index] = (byte) ("0123456789abcdef".indexOf(chars[pos + 1]) | high);
            }
            byte mask = (byte) (key ^ 0x2f);
            byte current = (byte) (bytes[0] ^ 0x32);
            bytes[0] = current;
            for (int index = 1; index < length; index++) {
                current = (byte) (current ^ bytes[index] ^ mask);
                bytes[index] = current;
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * [0]：网络类型未知
     * [1]：WIFI网络
     * [2]：手机联网
     * [3]：网线联网
     * [4]：VPN联网
     * [-1]：无网络
     */
    public static int getNetworkType(Context context) {
        // A null context or a failed permission check returns 0 (unknown), not -1 (no network).
        if (context != null && PermissionHelper.hasPermission(
                context, decode("5320253932292265713a38302b352f35292e6f402d2f29392f233e243e2c3732363b23283a3a3e", 0))
        ) {
            // A null service also falls through to 0.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(decode("51363b3a313c2d2725252737", 21));
            if (connectivityManager != null) {
                try {
                    // getActiveNetwork and getNetworkCapabilities need API 29 here, and older
                    // releases take the NetworkInfo branch.
                    if (Build.VERSION.SDK_INT >= 29) {
                        Network activeNetwork = connectivityManager.getActiveNetwork();
                        if (activeNetwork == null) {
                            return -1;
                        }

                        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                        if (networkCapabilities == null) {
                            decode("555c4f69725f5e555849434141435374794b4b5f58055f572a53574b444f5f455542525f5e5558494f5f", 113);
                            return -1;
                        }

                        // cellular
                        if (networkCapabilities.hasTransport(0)) {
                            decode("556172544f62636865747e7c7c7e6e49447676626538626a1765706c7e607c7e65687f656a637a7a6e70", 76);
                            return 2;
                        }
                        // wifi
                        if (networkCapabilities.hasTransport(1)) {
                            decode("55786b4d567b7a717c6d6765656777505d6f6f7b7c217b730e7c6975677965677c7172647575", 85);
                            return 1;
                        }
                        // ethernet
                        if (networkCapabilities.hasTransport(3)) {
                            decode("555f4c6a715c5d565b4a4042424050777a48485c5b065c54295b4e52405e42405b56474c41504a41564c", 114);
                            return 3;
                        }
                        // vpn
                        if (networkCapabilities.hasTransport(4)) {
                            decode("551f0c2a311c1d161b0a0002020010373a08081c1b461c14691b0e12001e02001b16141b03", 50);
                            return 4;
                        }
                    } else {
                        // Legacy type values used: 1 wifi, 0 mobile, 9 ethernet, 17 VPN; any other
                        // type falls through to 0.
                        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        if (activeNetworkInfo == null) {
                            return -1;
                        }
                        if (activeNetworkInfo.getType() == 1) {
                            decode("550e1d3b200d0c070a1b1113131101262b19190d0a570d05780105191604120303", 35);
                            return 1;
                        } else if (activeNetworkInfo.getType() == 0) {
                            decode("552f3c1a012c2d262b3a3032323020070a38382c2b762c2459202438373f2f20262824", 2);
                            return 2;
                        } else if (activeNetworkInfo.getType() == 9) {
                            decode("551102243f12131815040e0c0c0e1e39340606121548121a671e1a060909020f1e040f1802", 60);
                            return 3;
                        } else if (activeNetworkInfo.getType() == 17) {
                            decode("550310362d00010a07161c1e1e1c0c2b26141400075a0008750c08141b08071f", 46);
                            return 4;
                        }
                    }
                } catch (Throwable t) {
                    // Any Throwable, for example a SecurityException from the service, maps to 0.
                    return 0;
                }
            }
        }
        return 0;
    }
}
