// Stand-in for the voice client library that MumbleVoice was written against (not served by any registry).
package com.game.mega333.desktop.mumble;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * The voice servers' certificates that the user chose to trust, kept in plumble-store.bks of a
 * folder (a PKCS12 store, the JDK's own format).
 */
public class PlumbleTrustStore {
    public static final String STORE_FILE = "plumble-store.bks";
    private static final String STORE_FORMAT = "PKCS12";
    private static final String STORE_PASSWORD = "plumble";

    public static String getTrustStorePassword() {
        return STORE_PASSWORD;
    }

    public static String getTrustStoreFormat() {
        return STORE_FORMAT;
    }

    public static KeyStore getTrustStore(String folder) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        KeyStore store = KeyStore.getInstance(STORE_FORMAT);
        File file = new File(folder, STORE_FILE);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, STORE_PASSWORD.toCharArray());
            }
        } else {
            store.load(null, null);
        }
        return store;
    }

    public static void saveTrustStore(String folder, KeyStore store) throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        try (OutputStream out = new FileOutputStream(new File(folder, STORE_FILE))) {
            store.store(out, STORE_PASSWORD.toCharArray());
        }
    }
}
