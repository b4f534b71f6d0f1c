/*
 * Loads PKCS12 key and trust stores from the classpath. Each method reads the store password from
 * password.txt under the given prefix, then opens keystore.p12 or truststore.p12 under that prefix
 * and loads it with that password. Any exception is rethrown as IllegalArgumentException.
 */
package net.dratenix.mtls;

import java.io.InputStream;
import java.security.KeyStore;

/**
 * Util to read keystores and truststores from the resource path
 *
 */
public class KeyStoreResources {

    /**
     * This is the shared instance, and the private constructor makes it the only way to use the
     * class.
     */
    public static KeyStoreResources INSTANCE = new KeyStoreResources();

    public static final String KEYSTORE_TYPE = "pkcs12";


    private KeyStoreResources() {
    }

    public KeyStore getTrustStore(String prefix) {
        try {
            // Both stores under one prefix share this password. Resources.toString keeps line
            // breaks, so the file text is used exactly as read.
            String password = Resources.toString(prefix + "/password.txt");
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
            // Try-with-resources closes the classpath stream once the store is loaded.
            try (InputStream in = Resources.toInputStream(prefix + "/truststore.p12")) {
                keyStore.load(in, password.toCharArray());
            }
            return keyStore;
        } catch (Exception e) {
            throw new IllegalArgumentException("Exception while reading trust store", e);
        }
    }

    public KeyStore getKeyStore(String prefix) {
        try {
            String password = Resources.toString(prefix + "/password.txt");
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
            try (InputStream in = Resources.toInputStream(prefix + "/keystore.p12")) {
                keyStore.load(in, password.toCharArray());
            }
            return keyStore;
        } catch (Exception e) {
            throw new IllegalArgumentException("Exception while getting  keystore", e);
        }
    }

}
