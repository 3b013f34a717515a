/*
 * Reads and writes named files in the app's files directory through one Context. Plain text goes
 * through saveObject and readArchiveFromCache; the merchant object goes through
 * saveObjectEncryptedJSON and decryptFileJSON. The key file is created by the first encrypt or
 * decrypt call that finds none and read on every later call, so once it is deleted the existing
 * merchant file no longer decrypts and decryptFileJSON returns null. I/O and crypto failures are
 * printed and swallowed: saves report nothing to the caller and reads return null.
 */
package stone.cache;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stone.utils.GlobalInformations;

/**
 * Text files in the app's private storage. The merchant file is JSON encrypted with AES-GCM under
 * a key made once per install and kept beside it; it is stored as Base64 of the IV and the cipher
 * text.
 */
public class ApplicationCache {

    private static final String KEY_FILE = "cache.key";
    /**
     * Twelve bytes, the usual GCM nonce length; it fills the first twelve bytes of the stored
     * data.
     */
    private static final int IV_LENGTH = 12;

    private final Context context;

    public ApplicationCache(Context context) {
        this.context = context;
    }

    /**
     * Replaces the whole file; a failure is printed, not thrown.
     */
    public void saveObject(String file, String text) {
        try {
            write(file, text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when the file is absent or unreadable.
     */
    public String readArchiveFromCache(String file) {
        try {
            byte[] data = read(file);
            return data == null ? null : new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * False when there was no such file to delete.
     */
    public boolean deleteFile(String file) {
        return context.deleteFile(file);
    }

    /**
     * True only when both table files exist; their contents are not read.
     */
    public boolean checkIfHasTables() {
        return new File(context.getFilesDir(), GlobalInformations.FILE_TABLE_AID).exists()
                && new File(context.getFilesDir(), GlobalInformations.FILE_TABLE_CAPK).exists();
    }

    public void saveObjectEncryptedJSON(Object object) {
        try {
            // A fresh random IV on every save, since GCM must not reuse an IV under the same key.
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128-bit tag; decryptFileJSON must use the same length or every file fails to
            // decrypt.
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(new Gson().toJson(object).getBytes(StandardCharsets.UTF_8));
            // The IV goes first and the sealed bytes after it. GCM adds a 16-byte tag, so 40 bytes
            // of JSON give 56 sealed bytes and 68 bytes in all.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            // NO_WRAP keeps the Base64 on one line, matching the flag used to decode it.
            saveObject(GlobalInformations.FILE_MERCHANT, Base64.encodeToString(out, Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when the file is absent or does not decrypt under this install's key.
     */
    public Object decryptFileJSON(String file, Class type) {
        // Any file name is accepted, but only data written by saveObjectEncryptedJSON with this
        // install's key will decrypt.
        String text = readArchiveFromCache(file);
        if (text == null)
            return null;
        try {
            byte[] data = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The IV is taken from the first twelve bytes; a shorter file throws here and yields
            // null.
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, data, 0, IV_LENGTH));
            // doFinal checks the tag, so a changed byte or a different key throws and the method
            // returns null.
            byte[] json = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            // Raw Class, so the caller casts the result.
            return new Gson().fromJson(new String(json, StandardCharsets.UTF_8), type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the stored raw key bytes if the key file exists. Otherwise it makes a 256-bit AES
     * key and writes its encoded bytes before returning it.
     */
    private SecretKey key() throws Exception {
        byte[] stored = read(KEY_FILE);
        if (stored != null)
            return new SecretKeySpec(stored, "AES");
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey key = generator.generateKey();
        write(KEY_FILE, key.getEncoded());
        return key;
    }

    private byte[] read(String file) throws IOException {
        File f = new File(context.getFilesDir(), file);
        if (!f.exists())
            return null;
        // Reads the whole file into memory, sized by its length cast to int.
        byte[] data = new byte[(int) f.length()];
        try (FileInputStream in = new FileInputStream(f)) {
            int n = 0;
            // Loops because a single read may return fewer bytes than asked.
            while (n < data.length)
                n += in.read(data, n, data.length - n);
        }
        return data;
    }

    private void write(String file, byte[] data) throws IOException {
        // openFileOutput creates or replaces the file in the same files directory that read looks
        // in, so the two always agree.
        try (FileOutputStream out = context.openFileOutput(file, Context.MODE_PRIVATE)) {
            out.write(data);
        }
    }
}
