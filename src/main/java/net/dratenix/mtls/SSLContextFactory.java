package net.dratenix.mtls;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds SSLContexts for mutual tls from keystore, password and truststore files
 */
public class SSLContextFactory {

    private SSLContextFactory() {
    }

    /**
     * Builds an SSLContext that authenticates with the keystore and trusts what the JVM trusts by default
     * @param keyStoreFile the keystore file
     * @param keyStorePasswordFile the file holding the password of the keystore and its key
     * @return a new SSLContext
     */
    public static SSLContext withKeystore(String keyStoreFile, String keyStorePasswordFile) {
        return with(keyStoreFile, keyStorePasswordFile, null);
    }

    /**
     * Builds an SSLContext that authenticates with the keystore and trusts the truststore
     * @param keyStoreFile the keystore file
     * @param keyStorePasswordFile the file holding the one password of the keystore, its key and the truststore
     * @param trustStoreFile the truststore file, or null for the JVM's default trust
     * @return a new SSLContext
     */
    public static SSLContext with(String keyStoreFile, String keyStorePasswordFile, String trustStoreFile) {
        try {
            String password = Files.toString(keyStorePasswordFile);
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(KeystoreFiles.INSTANCE.getKeyStore(keyStoreFile, password), password.toCharArray());
            // Null trust managers select the JVM's default trust.
            TrustManager[] trustManagers = null;
            if (null != trustStoreFile) {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(KeystoreFiles.INSTANCE.getKeyStore(trustStoreFile, password));
                trustManagers = trustManagerFactory.getTrustManagers();
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagers, null);
            return sslContext;
        } catch (Exception e) {
            throw new IllegalArgumentException("Exception while building ssl context", e);
        }
    }

}
