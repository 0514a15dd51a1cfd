/*
 * Picks an encrypted configuration asset by whether the app is debuggable, decrypts it with AES in
 * CBC mode, parses the text as an XML property list and keeps the resulting map for lookups. One
 * shared instance comes from sharedManager, and load must finish before any getter is called,
 * because the getters read the map directly. Any failure while loading is printed and leaves the
 * map as it was, which on a first load means null.
 */
package com.dalsalor.util;

import android.content.pm.ApplicationInfo;

import com.dalsalor.DalsaLorApp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import xmlwise.Plist;

public class ConfigurationManager {
    /**
     * Set once in the constructor and decides which asset load reads.
     */
    private boolean debuggable;
    private boolean configLoaded = false;
    private static ConfigurationManager instance;
    /**
     * Stays null until a load parses successfully, so a getter called before that throws
     * NullPointerException.
     */
    private Map<String, Object> config = null;

    public ConfigurationManager() {
        // Reads DalsaLorApp.context, so the context must be set before the first construction. A
        // nonzero result of masking with FLAG_DEBUGGABLE means a debuggable build.
        this.debuggable = (0 != (DalsaLorApp.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    /**
     * Created on the first call and synchronized so concurrent first calls share one instance.
     * DalsaLorApp.context must already be set.
     */
    public static synchronized ConfigurationManager sharedManager() {
        if (instance == null) {
            instance = new ConfigurationManager();
        }

        return instance;
    }

    public void load() {
        synchronized (this) {
            // Only this flag check runs under the lock; the read, decryption and parse below do
            // not.
            if (configLoaded) return;
        }

        try {
            String name = this.debuggable ? "Config-Debug.bin" : "Config-Release.bin";
            InputStream is = DalsaLorApp.context.getAssets().open(name);
            byte[] buff = new byte[16384];
            // Read to the end, however many reads the stream takes; all the bytes are decrypted.
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            for (int n; (n = is.read(buff)) > 0; ) file.write(buff, 0, n);
            int len = file.size();
            is.close();

            // An empty asset returns early without touching config.
            if (len <= 0) return;

            // The byte length of this string decides the AES key size, which must be 16, 24 or 32
            // bytes or init throws.
            String key = String.format("%s%s%s%s", "KEYPART1", "KEYPART2", "KEYPART3", "KEYPART4");

            //IV
            byte[] iv = new byte[16];

            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
            // With PKCS7 padding, a wrong key or a damaged file usually fails the padding check in
            // doFinal and lands in the catch below.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));

            byte[] plain = cipher.doFinal(file.toByteArray(), 0, len);
            String xml = new String(plain, "UTF-8");

            // The top-level dictionary of the plist becomes the map that the getters read.
            this.config = Plist.fromXml(xml);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public Object objectForKey(String key) {
        return this.config.get(key);
    }

    public String getStringValue(String key) {
        // A missing key gives null here, so toString throws NullPointerException.
        return this.config.get(key).toString();
    }

    public int getIntegerValue(String key) {
        // A value stored as the string "42" or as the number 42 both become 42 through toString,
        // while non-numeric text throws NumberFormatException.
        return Integer.parseInt(this.config.get(key).toString());
    }
}
