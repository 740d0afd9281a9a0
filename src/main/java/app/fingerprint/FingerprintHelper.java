/*
 * Static helpers that accept plain Object arguments and cast them to FingerprintManager types. A
 * wrongly typed argument throws ClassCastException. wrapCrypto and unwrapCrypto convert between
 * FingerprintManager.CryptoObject and CryptoHolder in both directions. Each prefers the cipher,
 * then the signature, then the mac.
 */
package app.fingerprint;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public abstract class FingerprintHelper {

    public static FingerprintManager getFingerprintManager(Context context) {
        FingerprintManager manager = null;
        // && binds tighter than ||, so API 23 gets the manager without a feature check. Above 23
        // the manager is fetched only when FEATURE_FINGERPRINT is reported. On API 28 without the
        // feature, or below 23, the result is null.
        if (Build.VERSION.SDK_INT == 23 || Build.VERSION.SDK_INT > 23 && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            manager = context.getSystemService(FingerprintManager.class);
        }

        return manager;
    }


    public static boolean isHardwareDetected(Object manager) {
        // Calls on the cast object, so a null manager throws NullPointerException.
        return ((FingerprintManager) manager).isHardwareDetected();
    }


    public static boolean hasEnrolledFingerprints(Object manager) {
        return ((FingerprintManager) manager).hasEnrolledFingerprints();
    }


    public static void authenticate(Object manager, Object crypto, CancellationSignal cancel, int flags, Object callback, Handler handler) {
        ((FingerprintManager) manager).authenticate((FingerprintManager.CryptoObject) crypto, cancel, flags, (FingerprintManager.AuthenticationCallback) callback, handler);
    }


    public static FingerprintManager.CryptoObject getCryptoObject(Object result) {
        return ((FingerprintManager.AuthenticationResult) result).getCryptoObject();
    }


    /**
     * Returns null for a null object, and also for one that holds none of cipher, signature or
     * mac.
     */
    public static CryptoHolder wrapCrypto(Object cryptoObject) {
        FingerprintManager.CryptoObject crypto = (FingerprintManager.CryptoObject) cryptoObject;
        if (crypto == null) {
            return null;
        } else if (crypto.getCipher() != null) {
            return new CryptoHolder(crypto.getCipher());
        } else if (crypto.getSignature() != null) {
            return new CryptoHolder(crypto.getSignature());
        } else {
            return crypto.getMac() != null ? new CryptoHolder(crypto.getMac()) : null;
        }
    }


    /**
     * The inverse of wrapCrypto; a holder with no field set yields null.
     */
    public static FingerprintManager.CryptoObject unwrapCrypto(CryptoHolder crypto) {
        if (crypto == null) {
            return null;
        }
        Cipher cipher = crypto.cipher;
        if (cipher != null) {
            return new FingerprintManager.CryptoObject(cipher);
        }
        Signature signature = crypto.signature;
        if (signature != null) {
            return new FingerprintManager.CryptoObject(signature);
        }
        Mac mac = crypto.mac;
        return mac != null ? new FingerprintManager.CryptoObject(mac) : null;
    }

}
