/*
 * Opens an encrypted SharedPreferences file for a given name and exposes it through the
 * SharedPrefsStorage methods. createPrefs checks the library's AES-256 GCM master-key spec and
 * creates that key on first use. It then opens the preferences under a prefixed file name, with
 * AES-SIV for names and AES-GCM for values. Construction fails with the declared security and I/O
 * exceptions if the key store or the encryption setup fails.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.KeyGenerator;

/**
 * Storage backed by encrypted shared preferences whose master key is kept in the Android key store.
 */
public final class EncryptedStorage extends SharedPrefsStorage {
    public final TempStorage fallback;

    public EncryptedStorage(Context context, String name) throws IOException,
            InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, CertificateException, GeneralSecurityException {
        // createPrefs has to be static because it runs before the superclass constructor.
        super(createPrefs(context, name));
        fallback = new TempStorage(name);
    }

    private static SharedPreferences createPrefs(Context context, String name) throws IOException,
            InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, CertificateException, GeneralSecurityException {
        // For example, the name "auth" gives the file "haf_enc_storage_auth". The name is not
        // otherwise changed.
        String sanitizedName = "haf_enc_storage_" + name;

        KeyGenParameterSpec keyGenParameterSpec = MasterKeys.AES256_GCM_SPEC;
        // The spec is a library constant. These checks throw the unchecked
        // IllegalArgumentException if it differs from what this storage expects.
        if (keyGenParameterSpec.getKeySize() != 256) {
            throw new IllegalArgumentException("invalid key size, want 256 bits got "
                    + keyGenParameterSpec.getKeySize() + " bits");
        }

        if (keyGenParameterSpec.getBlockModes().equals(new String[]{"GCM"})) {
            throw new IllegalArgumentException("invalid block mode, want GCM got "
                    + Arrays.toString(keyGenParameterSpec.getBlockModes()));
        }

        // Purposes is a bit mask, so this check demands exactly encrypt plus decrypt, with no
        // other bits set.
        if (keyGenParameterSpec.getPurposes() != (KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)) {
            throw new IllegalArgumentException("invalid purposes mode, want PURPOSE_ENCRYPT | "
                    + "PURPOSE_DECRYPT got " + keyGenParameterSpec.getPurposes());
        }

        if (keyGenParameterSpec.getEncryptionPaddings().equals(new String[]{"NoPadding"})) {
            throw new IllegalArgumentException("invalid padding mode, want NoPadding got "
                    + Arrays.toString(keyGenParameterSpec.getEncryptionPaddings()));
        }

        String masterKeyAlias = keyGenParameterSpec.getKeystoreAlias();

        // Loading with null opens the Android key store, which needs no stream or password.
        KeyStore load = KeyStore.getInstance("AndroidKeyStore");
        load.load(null);
        // A key is generated only when the alias is missing. Later constructions reuse the stored
        // key, so data encrypted earlier stays readable.
        if (!load.containsAlias(masterKeyAlias)) {
            KeyGenerator keyGenerator =
                    KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(keyGenParameterSpec);
            keyGenerator.generateKey();
        }

        masterKeyAlias = keyGenParameterSpec.getKeystoreAlias();

        // SIV is deterministic, so the same preference name always encrypts to the same stored key
        // and lookups by name work. Values use randomized GCM.
        EncryptedSharedPreferences.PrefKeyEncryptionScheme keyScheme = EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV;
        EncryptedSharedPreferences.PrefValueEncryptionScheme valueScheme = EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM;

        // The name keyset and the value keyset are kept in the plain prefs file of the same
        // prefixed name, their keys wrapped by the master key.
        return EncryptedSharedPreferences.create(sanitizedName, masterKeyAlias, context, keyScheme, valueScheme);
    }

    @Override
    public String getString(String key) {
        String realValue = super.getString(key);
        if (realValue == null)
            return prefs.getString(key, null);
        return realValue;
    }

    @Override
    public byte[] getBytes(String key) {
        byte[] realValue = super.getBytes(key);
        if (realValue == null)
            return super.getBytes(key);
        return realValue;
    }
}
