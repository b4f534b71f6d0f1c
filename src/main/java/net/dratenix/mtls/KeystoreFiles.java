/*
 * Loads PKCS12 stores from the filesystem through Files. The truststore takes a directory prefix
 * and reads password.txt and truststore.p12 from it. The keystore takes a full file path and the
 * password text itself. Errors are wrapped in IllegalArgumentException.
 */
package net.dratenix.mtls;

import java.io.InputStream;
import java.security.KeyStore;

/**
 * Util to read keystores and truststores from the filesystem
 */
public class KeystoreFiles {

    public static KeystoreFiles INSTANCE = new KeystoreFiles();

    public static final String KEYSTORE_TYPE = "pkcs12";

    private KeystoreFiles() {
    }

    public KeyStore getTrustStore(String prefix) {
        try {
            // Files.toString strips CR and LF, so a trailing newline in password.txt does not
            // become part of the password.
            String password = Files.toString(prefix + "/password.txt");
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
            try (InputStream in = Files.toInputStream(prefix + "/truststore.p12")) {
                keyStore.load(in, password.toCharArray());
            }
            return keyStore;
        } catch (Exception e) {
            throw new IllegalArgumentException("Exception while reading trust store", e);
        }
    }

    /**
     * Unlike getTrustStore, no prefix or password file is used here: the caller supplies both the
     * path and the password.
     */
    public KeyStore getKeyStore(String keystoreFile, String password) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
            System.out.printf("keystoreFile: %s", keystoreFile);
            try (InputStream in = Files.toInputStream(keystoreFile)) {
                keyStore.load(in, password.toCharArray());
            }
            return keyStore;
        } catch (Exception e) {
            throw new IllegalArgumentException("Exception while getting  keystore", e);
        }
    }

}
