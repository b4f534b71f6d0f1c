package net.dratenix.mtls;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Objects;
import java.util.Optional;

import javax.net.ssl.SSLContext;

/**
 * Exposes basic client operations to send REST messages over mutual tls
 */
public class SecureRest {

    private final SSLContext sslContext;
    /**
     * Not final because initClient assigns it after the constructor sets sslContext.
     */
    private HttpClient httpClient;

    /**
     * Builds a new SecureRest that may perform tls
     * @param keyStoreFile the keystore file to use for authentication
     * @param keyStorePasswordFile the file holding the keystore password
     * @param trustStoreFile the truststore file ot use, or null for default
     * @return a new SecureRest
     */
    public static SecureRest with(String keyStoreFile, String keyStorePasswordFile, String trustStoreFile) {
        return new SecureRest(keyStoreFile, keyStorePasswordFile, trustStoreFile);
    }

    /**
     * Builds a new SecureRest directly from a pre-existing SSLContext
     * @param sslContext the sslContext to use
     * @return a new SecureRest
     */
    public static SecureRest withSSLContext(SSLContext sslContext) {
        return new SecureRest(sslContext);
    }

    /**
     * Constructor for directly using an SSLContext
     * @param sslContext the sslContext
     */
    private SecureRest(SSLContext sslContext) {
        // Fails fast here rather than later inside the HttpClient builder.
        Objects.requireNonNull(sslContext);
        this.sslContext = sslContext;
        initClient();
    }

    /**
     * Constructor to load the SSLContext from various files
     * @param keyStoreFile the keystore file
     * @param keyStorePasswordFile the file holding the keystore password
     * @param trustStoreFile the truststore file, or null
     */
    private SecureRest(String keyStoreFile, String keyStorePasswordFile, String trustStoreFile) {
        // Only the truststore may be null; both keystore arguments are required.
        Objects.requireNonNull(keyStoreFile);
        Objects.requireNonNull(keyStorePasswordFile);

        // Null selects SSLContextFactory.withKeystore; any other value passes all three files to
        // SSLContextFactory.with.
        if (null == trustStoreFile)
            sslContext = SSLContextFactory.withKeystore(keyStoreFile, keyStorePasswordFile);
        else
            sslContext = SSLContextFactory.with(keyStoreFile, keyStorePasswordFile, trustStoreFile);

        // Must follow the sslContext assignment, since the client is built from it.
        initClient();
    }

    /**
     * Creates a new HttpClient with the sslContext
     */
    private void initClient() {
        // The guard keeps the first client, so one HttpClient serves every request of this
        // instance.
        if (null == httpClient) {
            httpClient = HttpClient.newBuilder().sslContext(sslContext).build();
        }
    }

    /**
     * Posts a String message to an URL
     * @param url the url to post to
     * @param requestBody the string to send
     * @return a String response from the server
     */
    public Optional<String> post(String url, String requestBody) {

        try {

            // URI.create throws on a malformed URL, which the catch turns into an empty result.
            HttpRequest.Builder requestBuilder =
                HttpRequest.newBuilder().POST(HttpRequest.BodyPublishers.ofString(requestBody)).uri(URI.create(url));

            HttpResponse<String> response = httpClient.send(requestBuilder.build(), HttpResponse.BodyHandlers.ofString());

            // Only the body is returned and the status code is dropped, so an error status with a
            // body still gives a present Optional.
            return Optional.ofNullable(response.body());
        } catch (Exception ex) {
            // Network, TLS and URL failures all become empty, with the cause discarded.
            return Optional.empty();
        }
    }

    /**
     * Retrieves a resource from a URL with GET
     * @param url the url
     * @param requestBody unused
     * @return the Optional of an HttpResponse if any
     */
    public Optional<HttpResponse> get(String url, String requestBody) {

        try {

            // requestBody is never sent; the GET carries no body.
            HttpRequest.Builder requestBuilder =
                HttpRequest.newBuilder().GET().uri(URI.create(url));

            // Unlike post, the whole response is returned so callers can inspect status and
            // headers; its body is a String.
            return Optional.ofNullable(httpClient.send(requestBuilder.build(), HttpResponse.BodyHandlers.ofString()));
        } catch (Exception ex) {
            return Optional.empty();
        }
    }

}
