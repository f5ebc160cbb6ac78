package com.telriren;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

/**
 * Binds to a service in another package, waits for its binder and reads a string through
 * RemoteInterfaceProxy2. It refuses the main thread because it blocks while waiting for the
 * binder, and it checks a permission first. It returns an empty string on failure or when nothing
 * is bound. It returns a fixed decoded value when the permission is missing or the remote flag is
 * set, and the proxy's fetched value otherwise. Once the try block is entered, finally releases
 * the binding.
 */
public class ServiceQuery {

    static {

        // The static initializer decodes these two strings and discards the results.
        decode("17747a3b317078707371333777726e657e753231726625377d6f253f75797362657777746f243f7f62696f6477753a1f705d6a6b6f7e6562627f7156554f4e6f7c67727e", 0x3c);
        decode("446f6f6f6f6f6f6f72726f6f6f72726f6f6f72726f6f6f72726f6f6f6f6f6f6f6f6f6f6f", 0x2b);
    }

    // Decodes a hex string whose bytes are chained together with XOR.
    public static String decode(String str, int size) {
        try {
            int len = str.length() / 2;
            char[] a = str.toCharArray();
            byte[] b = new byte[len];
            // The running key is size ^ 0x44 and the first byte is masked with 0x74. Unlike the
            // other decoders, a failure falls through to the shared empty-string return below.
            byte c = (byte) (size ^ 0x44);
            for (int i = 0; i < len; i++) {
                int index = i * 2;
                byte d = (byte) (("0123456789abcdef".indexOf(a[index]) << 4) | "0123456789abcdef".indexOf(a[index + 1]));
                if (i == 0) {
                    b[i] = (byte) (d ^ 0x74);
                } else {
                    b[i] = (byte) (d ^ b[i - 1] ^ c);
                }
            }
            return new String(b, "UTF-8");
        } catch (Exception e1) {

        }
        return "";
    }

    public static String query(Context ctx)
    {
        // No work is attempted without a context, or on the main looper's thread, where waiting
        // for the binder would block that thread.
        if (ctx == null) {
            return "";
        } else if (Looper.getMainLooper() == Looper.myLooper())
        {
            return "";
        }

        if (!PermissionHelper.hasPermission(ctx, decode("171d1352581911191a185a5e1e1b070c171c5b581b0f4c4f04060e150b110b1710517e140a071c", 0x55)))
        {
            decode("3524131216071c1b1b06082f2c262e040d0a1b55490813524f004e5114161e051b011b0700", 0x45);
            // A missing permission returns a fixed, non-empty decoded value rather than an empty
            // string, so callers can tell this case from a failed bind.
            return decode("44262626262626263b3b2626263b3b2626263b3b2626263b3b2626262626262626262626", 98);
        }



        BinderConnection binderConnection = new BinderConnection();
        try {
            String actionStr = decode("17626c2d27666e66656725216164787368632427647033216b793329636f65747361616279323378796a7164682513697b7d68", 0x2a);
            String pkgName = decode("17424c0d07464e464547050141445853484304074450", 0x0a);
            Intent intent = new Intent(actionStr);
            intent.setPackage(pkgName);

            boolean result = ctx.bindService(intent, binderConnection, Context.BIND_AUTO_CREATE);
            if (result)
            {
                IBinder binder = null;
                // The binder is taken from the connection's queue only once.
                if (!binderConnection.connected) {
                    binderConnection.connected = true;
                    try {
                        // This waits until the connection supplies a binder. If the take fails,
                        // binder stays null and the proxy is still built with it.
                        binder = (IBinder) binderConnection.queue.take();
                    } catch (Exception e) {

                    }
                }

                RemoteInterfaceProxy2 proxy2 = new RemoteInterfaceProxy2(binder);
                // When the remote reports the flag as set, a fixed decoded value is returned and
                // fetchValue is not called.
                if (proxy2.isEnabled())
                {
                    decode("355b6c6d69786364647977505359517b7275642a3a7531307f652a3f737e7d66292a786d7c767c7977387e7e", 58);
                    return decode("44737373737373736e6e7373736e6e7373736e6e7373736e6e7373737373737373737373", 0x37);

                } else{

                    decode("3533040501100b0c0c111f383b3139131a1d0c424310000144571b16150e41421005141e14111f", 0x52);
                    return proxy2.fetchValue();

                }
            }

        } catch (Throwable e)
        {

        } finally {
            try {
                // This runs on every exit from the try block, including the returns inside it. Its
                // own failures, such as unbinding a connection that never bound, are ignored.
                ctx.unbindService(binderConnection);
            } catch (Throwable e1)
            {

            }

        }

        return "";
    }










}
