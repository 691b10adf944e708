/*
 * Encrypts and decrypts strings with AES/GCM using keys held in the Android KeyStore under a
 * caller-given alias. One IV is shared by every call: the static initializer loads it from
 * spec.dat in the app's files directory, and the first encrypt without it lets the cipher choose
 * one and writes it there. encrypt creates a new key for the alias on every call, and decrypt
 * looks up the alias entry, so decryption uses whatever key the alias holds at that moment
 * together with the shared IV.
 */
package com.melvofen.android.utils;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.melvofen.android.MelvofenCapture;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class KeyStoreCipher {

    /**
     * Null if loading the AndroidKeyStore failed; decrypt then returns null.
     */
    public static KeyStore keyStore;
    /**
     * Static, so one IV serves all instances and all aliases.
     */
    public static byte[] iv;

    public KeyStoreCipher() {
    }

    static {

        // Runs on class load and needs MelvofenCapture.getInstance() to be ready. Any failure is only
        // printed, leaving keyStore or iv unset.
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            if (keyStore != null) {
                keyStore.load((KeyStore.LoadStoreParameter) null);
            }

            String textSpecFilePath = MelvofenCapture.getInstance().getFilesDir().toString() + "/spec.dat";
            File textSpecFile = new File(textSpecFilePath);
            // The array is sized from the file length, and the file is read with a single read
            // call.
            // Before the first encrypt there is no spec.dat and iv stays null.
            if (textSpecFile.exists()) {
                int textSpecLength = (int) textSpecFile.length();
                iv = new byte[textSpecLength];
                FileInputStream specInput = MelvofenCapture.getInstance().openFileInput("spec.dat");
                specInput.read(iv, 0, textSpecLength);
                specInput.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final String decrypt(String alias, byte[] encryptedData) throws NoSuchAlgorithmException, NoSuchPaddingException {


        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");

        try {
            // 128 is the tag length in bits; a null iv makes this constructor throw, which the
            // catch below turns into null.
            GCMParameterSpec gcpParameterSpec = new GCMParameterSpec(128, iv);

            // A missing alias or an entry that is not a secret key leads to a null return rather
            // than an exception.
            KeyStore.Entry entry = keyStore != null ? keyStore.getEntry(alias, null) : null;
            KeyStore.SecretKeyEntry keyEntry = entry instanceof KeyStore.SecretKeyEntry
                    ? (KeyStore.SecretKeyEntry) entry : null;

            SecretKey secretKey = keyEntry != null ? keyEntry.getSecretKey() : null;

            if (secretKey != null) {
                c.init(Cipher.DECRYPT_MODE, secretKey, gcpParameterSpec);

                // doFinal verifies the GCM tag, so a wrong key, wrong IV or altered data throws
                // and ends up as null.
                byte[] passwordBytes = c.doFinal(encryptedData);
                return new String(passwordBytes, Charset.forName("UTF-8"));
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public final byte[] encrypt(String alias, String data) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {


        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");

        if (iv != null) {
            // With an IV already known, the newly created key is used with that same IV.
            c.init(Cipher.ENCRYPT_MODE, createKey(alias), new GCMParameterSpec(128, iv));
        } else {
            // No IV yet: init without parameters lets the cipher generate one, which is kept in
            // memory and saved so later runs load it in the static block.
            c.init(Cipher.ENCRYPT_MODE, createKey(alias));
            iv = c.getIV();
            FileOutputStream ivOutput = MelvofenCapture.getInstance().openFileOutput("spec.dat", Context.MODE_PRIVATE);
            ivOutput.write(iv);
            ivOutput.close();
        }


        String charsetName = "UTF-8";
        Charset charset = Charset.forName(charsetName);

        byte[] dataBytes = data.getBytes(charset);


        return c.doFinal(dataBytes);
    }


    public final SecretKey createKey(String alias) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {

        // Naming the AndroidKeyStore provider makes the generated key live there under the alias,
        // where decrypt finds it.
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");

        // The purposes and the GCM/NoPadding restrictions must match the AES/GCM/NoPadding
        // transformation that encrypt and decrypt request.
        int purposes = KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT;

        keyGenerator.init((new KeyGenParameterSpec.Builder(alias, purposes)).
                setBlockModes(new String[]{"GCM"}).
                setEncryptionPaddings(new String[]{"NoPadding"}).
                build());

        SecretKey key = keyGenerator.generateKey();
        return key;

    }


    /**
     * Created after the static block, since static initializers run in textual order.
     */
    public static final KeyStoreCipher INSTANCE = new KeyStoreCipher();
}
