/*
 * Computes hex fingerprints of the app's signing certificate. Each public method names an
 * algorithm, and getDigest hashes the bytes of the first signature that getSignatures reads from
 * the package manager, then formats them. A missing package, no signature or an unknown algorithm
 * name each give null.
 */
package com.customer.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of the app's signing certificate, as upper-case hex pairs joined by ':'
 * (e.g. "3A:0F:..."), the form the stores show. null when the app has no signature.
 */
public class AppSigning {
    public static String getSha1(Context context) {
        return getDigest(context, "SHA1");
    }

    public static String getMD5(Context context) {
        return getDigest(context, "MD5");
    }

    public static String getSHA256(Context context) {
        return getDigest(context, "SHA256");
    }

    private static String getDigest(Context context, String algorithm) {
        Signature[] signatures = getSignatures(context);
        if (signatures == null || signatures.length == 0) {
            return null;
        }
        try {
            // Only the first signature is hashed; any others are ignored.
            byte[] digest = MessageDigest.getInstance(algorithm).digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                if (hex.length() > 0) {
                    hex.append(':');
                }
                // Masking gives the unsigned byte, so -1 prints as "FF"; the bytes 0x0A then 0xFF
                // give "0A:FF".
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static Signature[] getSignatures(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
