package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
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
            NoSuchProviderException, CertificateException {
        super(createPrefs(context, name));
        fallback = new TempStorage(name);
    }

    private static SharedPreferences createPrefs(Context context, String name) throws IOException,
            InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, CertificateException {
        // The name is used unchanged after the prefix. The "haf_enc_storage_" prefix keeps these
        // files out of StorageFactory.clearStorage, which only matches names starting with
        // "storage_".
        String sanitizedName = "haf_enc_storage_" + name;

        KeyGenParameterSpec keyGenParameterSpec = h.w.a.b.a;
        // Only 256-bit key specs are accepted.
        if (keyGenParameterSpec.getKeySize() != 256) {
            throw new IllegalArgumentException("invalid key size, want 256 bits got "
                    + keyGenParameterSpec.getKeySize() + " bits");
        }

        if (keyGenParameterSpec.getBlockModes().equals(new String[]{"GCM"})) {
            throw new IllegalArgumentException("invalid block mode, want GCM got "
                    + Arrays.toString(keyGenParameterSpec.getBlockModes()));
        }

        // The purposes must be exactly encrypt plus decrypt.
        if (keyGenParameterSpec.getPurposes() != (KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)) {
            throw new IllegalArgumentException("invalid purposes mode, want PURPOSE_ENCRYPT | "
                    + "PURPOSE_DECRYPT got " + keyGenParameterSpec.getPurposes());
        }

        if (keyGenParameterSpec.getEncryptionPaddings().equals(new String[]{"NoPadding"})) {
            throw new IllegalArgumentException("invalid padding mode, want NoPadding got "
                    + Arrays.toString(keyGenParameterSpec.getEncryptionPaddings()));
        }

        String masterKeyAlias = keyGenParameterSpec.getKeystoreAlias();

        KeyStore load = KeyStore.getInstance("AndroidKeyStore");
        // An AndroidKeyStore must be loaded with null before it can be queried.
        load.load(null);
        // The master key is generated only when the alias is missing. An existing key is reused so
        // that data encrypted earlier stays readable.
        if (!load.containsAlias(masterKeyAlias)) {
            KeyGenerator keyGenerator =
                    KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(keyGenParameterSpec);
            keyGenerator.generateKey();
        }

        masterKeyAlias = keyGenParameterSpec.getKeystoreAlias();

        // Preference names and values use separate keysets. AES256_SIV is deterministic, so a
        // given name always encrypts to the same stored name and lookups by key still work. Values
        // use AES256_GCM.
        h.w.a.a.c_2 keyScheme = h.w.a.a.c_2.AES256_SIV;
        h.w.a.a.d valueScheme = h.w.a.a.d.AES256_GCM;

        i.c.b.a.t.a.a();

        i.c.b.a.w.a.a.b keyTemplate = new i.c.b.a.w.a.a.b();
        keyTemplate.e = keyScheme.b;
        keyTemplate.a(context, "__androidx_security_crypto_encrypted_prefs_key_keyset__", sanitizedName);

        String masterKeyUri = "android-keystore://" + masterKeyAlias;
        if (!masterKeyUri.startsWith("android-keystore://")) {
            throw new IllegalArgumentException("key URI must start with android-keystore://");
        }
        keyTemplate.c = masterKeyUri;

        i.c.b.a.w.a.a managerToGetKey;
        i.c.b.a.h_2 keysetHandle;
        synchronized (managerToGetKey = new i.c.b.a.w.a.a(keyTemplate, null)) {
            keysetHandle = managerToGetKey.f.a();
        }

        i.c.b.a.w.a.a.b keyTemplate2 = new i.c.b.a.w.a.a.b();
        keyTemplate2.e = valueScheme.b;
        keyTemplate2.a(context, "__androidx_security_crypto_encrypted_prefs_value_keyset__", sanitizedName);

        masterKeyUri = "android-keystore://" + masterKeyAlias;
        if (!masterKeyUri.startsWith("android-keystore://")) {
            throw new IllegalArgumentException("key URI must start with android-keystore://");
        }
        keyTemplate2.c = masterKeyUri;

        i.c.b.a.w.a.a managerToGetValue;
        i.c.b.a.h_2 valueKeysetHandle;
        synchronized (managerToGetValue = new i.c.b.a.w.a.a(keyTemplate2, null)) {
            valueKeysetHandle = managerToGetValue.f.a();
        }

        i.c.b.a.d key = i.c.b.a.u.e.a(keysetHandle);
        i.c.b.a.a value = i.c.b.a.s.d.a(valueKeysetHandle);

        // Encrypted entries are written through the plain prefs file of the same prefixed name.
        SharedPreferences backingPrefs = context.getSharedPreferences(sanitizedName, Context.MODE_PRIVATE);
        h.w.a.a encryptedPrefs = new h.w.a.a(sanitizedName,
                masterKeyAlias, backingPrefs, value, key);

        return encryptedPrefs;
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
