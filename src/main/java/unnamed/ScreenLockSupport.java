/*
 * Keeps a passphrase lock in the private "screen_lock" preferences: a random 16-byte salt and the
 * SHA-256 of salt then UTF-8 passphrase, both Base64 without line breaks. The locked state is
 * AndroidApplication's encrypted flag; lockScreen and unlocked flip it and tell every open
 * activity to encrypt or decrypt, and each returns early when already in that state, so activities
 * are not told twice. Unlocking goes through unlocked, reached from a matching passphrase or a
 * fingerprint success callback.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.util.Base64;

import com.tellevel.astrachat.views.ViewActivityBase;
import com.tellevel.mangga.AndroidApplication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * The screen lock: a passphrase kept as a salted hash in the app's settings, fingerprint unlock
 * where the device has an enrolled sensor, and the locked state of the open screens.
 */
public class ScreenLockSupport {
    /**
     * Keys in the preferences file; disable clears all of them, the fingerprint flag included.
     */
    private static final String SALT = "salt";
    private static final String HASH = "hash";
    private static final String FINGERPRINT = "fingerprint";

    private final Context context;
    private final SharedPreferences settings;

    public ScreenLockSupport(Context context) {
        this.context = context;
        this.settings = context.getSharedPreferences("screen_lock", Context.MODE_PRIVATE);
    }

    /**
     * A stored hash is what marks the lock as set.
     */
    public boolean isLockSet() {
        return settings.contains(HASH);
    }

    public void setPassphrase(String passphrase) {
        // A fresh salt on every call, so the same passphrase stores a different hash each time.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        settings.edit()
                .putString(SALT, Base64.encodeToString(salt, Base64.NO_WRAP))
                .putString(HASH, Base64.encodeToString(hash(salt, passphrase), Base64.NO_WRAP))
                .apply();
    }

    public void disable() {
        settings.edit().clear().apply();
    }

    public boolean isFingerprintAvailable() {
        FingerprintManager fingerprints = context.getSystemService(FingerprintManager.class);
        // The null check covers devices without the fingerprint service.
        return fingerprints != null && fingerprints.isHardwareDetected() && fingerprints.hasEnrolledFingerprints();
    }

    public void enableFingerprint() {
        // Does nothing when there's no sensor or no enrolled fingerprint.
        if (isFingerprintAvailable()) {
            settings.edit().putBoolean(FINGERPRINT, true).apply();
        }
    }

    public boolean isFingerprintEnabled() {
        // Availability is checked again, so removing all enrolled fingerprints turns fingerprint
        // unlock off while the stored flag stays true.
        return settings.getBoolean(FINGERPRINT, false) && isFingerprintAvailable();
    }

    public void lockScreen() {
        if (AndroidApplication.isEncrypted()) {
            return;
        }
        AndroidApplication.setEncrypted(true);
        for (ViewActivityBase activity : ViewActivityBase.getOpenActivities()) {
            activity.encrypt();
        }
    }

    /**
     * Unlocks when the passphrase is the one set; a wrong one leaves the app locked.
     */
    public boolean unlock(String passphrase) {
        // With no passphrase set nothing can match, so this returns false and unlocked is not
        // called.
        if (!isLockSet()) {
            return false;
        }
        byte[] salt = Base64.decode(settings.getString(SALT, ""), Base64.NO_WRAP);
        byte[] expected = Base64.decode(settings.getString(HASH, ""), Base64.NO_WRAP);
        // MessageDigest.isEqual compares in time that doesn't depend on where the bytes first
        // differ.
        if (!MessageDigest.isEqual(expected, hash(salt, passphrase))) {
            return false;
        }
        unlocked();
        return true;
    }

    public void authenticateFingerprint() {
        // No crypto object, no flags; with a null handler the callback runs on the main looper.
        // Only success is handled, so failed attempts leave the app locked.
        context.getSystemService(FingerprintManager.class).authenticate(null, new CancellationSignal(), 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        unlocked();
                    }
                }, null);
    }

    private void unlocked() {
        if (!AndroidApplication.isEncrypted()) {
            return;
        }
        AndroidApplication.setEncrypted(false);
        for (ViewActivityBase activity : ViewActivityBase.getOpenActivities()) {
            activity.decrypt();
        }
    }

    /**
     * Salt first, then passphrase; setPassphrase and unlock both use this, so changing the order
     * or algorithm would make every stored hash fail to match.
     */
    private static byte[] hash(byte[] salt, String passphrase) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            return digest.digest(passphrase.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
