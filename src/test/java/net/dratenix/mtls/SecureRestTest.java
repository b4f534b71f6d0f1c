/*
 * Tests the mutual tls client library end to end against the stub HTTPS server of stubs/, which
 * the suite starts once as a separate JVM process and stops after all tests. startServer sets the
 * server process, its base URL and the certificate folder as static state before any test runs.
 * Each test builds a SecureRest, from files or from an SSLContext, and checks either the echoed
 * answer or the empty Optional that comes back on failure.
 */
package net.dratenix.mtls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Optional;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the library against the stand-in server of stubs/, with the stand-in certificates the build makes
 */
class SecureRestTest {

    private static Path certs;
    private static Process server;
    private static String url;

    @BeforeAll
    static void startServer() throws Exception {
        // toURI and Path.of need the certs resource to sit on the file system, because the stores
        // are passed on as plain file paths.
        certs = Path.of(SecureRestTest.class.getResource("/certs").toURI());
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // Port 0 lets the server take any free port; stderr is inherited so server errors show in
        // the test output, while stdout stays piped to read the port.
        server = new ProcessBuilder(java, "stubs/StubServer.java", certs.resolve("server").toString(), "0")
            .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // The stand-in prints its port once it listens.
        url = "https://localhost:" + new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
    }

    @AfterAll
    static void stopServer() {
        server.destroy();
    }

    private static String client(String file) {
        return certs.resolve("client").resolve(file).toString();
    }

    @Test
    void withTrustStorePostsAndGets(@TempDir Path dir) throws Exception {
        Path passwordFile = dir.resolve("client.pass");
        // The copied password gets a trailing CRLF, so this test passes only if the password read
        // from the file ignores that line end.
        java.nio.file.Files.writeString(passwordFile, Files.toString(client("password.txt")) + "\r\n");
        SecureRest rest = SecureRest.with(client("keystore.p12"), passwordFile.toString(), client("truststore.p12"));

        // The stub echoes the method and path, the client certificate's subject and the body, each
        // on its own line.
        assertEquals(Optional.of("POST /items\nclient: CN=user@mtls.example\n{\"a\":1}"),
            rest.post(url + "/items", "{\"a\":1}"));
        // The expected body below ends after the subject line, so the GET sends no body even when
        // given "not sent".
        HttpResponse<?> response = rest.get(url + "/content", "not sent").orElseThrow();
        assertEquals(200, response.statusCode());
        assertEquals("GET /content\nclient: CN=user@mtls.example\n", response.body());
    }

    @Test
    void withDefaultTrustDoesNotKnowTheServer() {
        SecureRest rest = SecureRest.with(client("keystore.p12"), client("password.txt"), null);
        // The JVM's default trust lacks the CA that signed the server certificate, so the
        // handshake fails and get yields an empty Optional instead of throwing.
        assertTrue(rest.get(url + "/content", "").isEmpty());
    }

    @Test
    void withSSLContextFromResources() throws Exception {
        String password = Resources.toString("certs/client/password.txt");
        // Builds by hand the same kind of context that SSLContextFactory builds from files, but
        // from classpath resources.
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStoreResources.INSTANCE.getKeyStore("certs/client"), password.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(KeyStoreResources.INSTANCE.getTrustStore("certs/client"));
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        HttpResponse<?> response = SecureRest.withSSLContext(context).get(url + "/content", "").orElseThrow();
        assertEquals("GET /content\nclient: CN=user@mtls.example\n", response.body());
    }

    @Test
    void keystoreFilesReadsTrustStore() throws Exception {
        KeyStore trust = KeystoreFiles.INSTANCE.getTrustStore(certs.resolve("client").toString());
        assertEquals("CN=stand-in-ca", ((X509Certificate) trust.getCertificate("ca")).getSubjectX500Principal().getName());
        assertThrows(IllegalArgumentException.class,
            () -> KeystoreFiles.INSTANCE.getTrustStore(certs.resolve("missing").toString()));
    }

    @Test
    void failures() throws Exception {
        assertThrows(NullPointerException.class, () -> SecureRest.withSSLContext(null));
        assertThrows(NullPointerException.class, () -> SecureRest.with(null, client("password.txt"), null));
        assertThrows(IllegalArgumentException.class,
            () -> SecureRest.with(client("missing.p12"), client("password.txt"), null));

        SecureRest rest = SecureRest.with(client("keystore.p12"), client("password.txt"), client("truststore.p12"));
        assertTrue(rest.post("not a url", "").isEmpty());
        // Binding port 0 and then closing the socket leaves a port that was just free, so the GET
        // most likely finds nothing listening and yields empty.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertTrue(rest.get("https://localhost:" + closedPort + "/content", "").isEmpty());
    }
}
