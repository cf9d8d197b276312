/*
 * Saves strings as encrypted files. writeString turns the text into UTF-8 bytes, encrypts them and
 * writes them to a file. readString reads the file, decrypts it and turns the bytes back into
 * text. key() makes a 256-bit AES key file on first use, under the same directory that init sets,
 * and then keeps the key in memory. SecurePrefsTools also calls encrypt and decrypt, so its values
 * depend on this same key file.
 */
package co.evrato.mercury.tools;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Text files in the app's private storage, encrypted with AES-GCM under a key that is made once
 * and kept there too. init is called once with the application context.
 */
public class SecureFileTools {

    /**
     * 12 bytes is the standard 96-bit GCM nonce; encrypt writes this many bytes at the front of
     * its output and decrypt reads the same count back.
     */
    private static final int IV_LENGTH = 12;

    private static File dir;
    private static SecretKeySpec key;

    public static void init(Context context) {
        dir = context.getApplicationContext().getFilesDir();
    }

    /**
     * A file never written reads as an empty string.
     */
    public static String readString(String fileName) {
        File file = new File(dir, fileName);
        return file.exists() ? new String(decrypt(read(file)), StandardCharsets.UTF_8) : "";
    }

    public static void writeString(String fileName, String value) {
        write(new File(dir, fileName), encrypt(value.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The IV followed by the cipher text.
     */
    static byte[] encrypt(byte[] plain) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // Each call gets a fresh random IV, because GCM must never reuse an IV under the same
            // key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128 is the tag length in bits; doFinal appends that 16-byte tag after the cipher
            // text.
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plain);
            // copyOf pads with zeros to the full length, which leaves room after the IV; for
            // example, 5 plain bytes give 21 sealed bytes and a 33-byte result.
            byte[] result = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, result, IV_LENGTH, sealed.length);
            return result;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] decrypt(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The IV is the first 12 bytes; doFinal checks the tag and throws if the data was
            // changed or the key differs, and that failure comes out as an IllegalStateException.
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, data, 0, IV_LENGTH));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * synchronized so that two threads cannot both make a key file on first use and end up
     * encrypting under different keys.
     */
    private static synchronized SecretKeySpec key() throws GeneralSecurityException {
        if (key == null) {
            File file = new File(dir, "secure_tools.key");
            if (!file.exists()) {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                write(file, generator.generateKey().getEncoded());
            }
            key = new SecretKeySpec(read(file), "AES");
        }
        return key;
    }

    private static byte[] read(File file) {
        // The buffer is sized from the file length; readFully throws an EOFException if fewer
        // bytes arrive.
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
            return data;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(File file, byte[] data) {
        // FileOutputStream truncates the file first, so each write replaces the whole old content.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
