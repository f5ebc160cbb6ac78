/*
 * Hostname verifier that accepts only hosts ending in one of three decoded suffixes, with a
 * further check on the session's peer host. Last, the platform default verifier must accept the
 * certificate for host. Any other host, and an empty host, is rejected.
 */
package com.telriren;

import android.text.TextUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * SSL 证书中域名校验
 */
public final class TrustedHostnameVerifier implements HostnameVerifier {
    /**
     * Turns hex pairs into bytes and XORs the first byte with 0x17. Each later byte is XORed with
     * the previous decoded byte and with i ^ 0x7a. Any exception gives an empty string.
     */
    public static String decode(java.lang.String s, int i){try{int len = s.length() / 2;
         java.lang.String str = "0123456789abcdef"; char[] chars = s.toCharArray();
         byte[] bytes = new byte[len]; java.lang.String string;
         for (int j = 0; j < len; j++){
             byte a = (byte)(str.indexOf(chars[j * 2]) << 4);
             byte b = (byte)(str.indexOf(chars[j * 2 + 1]));
              bytes[j] = (byte) (a | b); }
            byte seed = (byte) (i^ 0x7a);
            bytes[0] = (byte) (bytes[0] ^ 0x17);
            for (int j = 1; j < len; j++){
                bytes[j] = (byte) (bytes[j] ^ bytes[j- 1]^ seed); }
           string = new java.lang.String(bytes, "UTF-8");
          return string;
    }catch(Exception e){
        return "";
    }
    }

    @Override
    public final boolean verify(final String host, final SSLSession sslSession) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        if(host.endsWith(decode("393a7b616963717b20206b71",26))||
        host.endsWith(decode("39411f17131e444e051f",116))||
        host.endsWith(decode("3931706a62687a702b2666",17))){
            String peerHost = sslSession.getPeerHost();
            // Passes when the peer host ends in either of two suffixes, or when host ends in the
            // third, and the certificate is valid for host.
            if (!peerHost.endsWith(decode("395d1c060e04161c47470c16",125)) &&
            !peerHost.endsWith(decode("39613f37333e646e253f",84)) &&
             !host.endsWith(decode("397c3d272f25373d666b2b",92))) {return false;}
             // The suffix checks only narrow acceptance, since the default verifier must still
             // match host against the certificate.
             return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSession);
            
        }
        return false;
    }
}
