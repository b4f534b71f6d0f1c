/*
 * Sends one GET over mutual TLS and prints the response body. It builds SecureRest from a PKCS12
 * keystore and a password file in a fixed directory, using the default truststore because the
 * third argument is null.
 */
package net.dratenix.mtls;

import java.net.http.HttpResponse;
import java.util.Optional;

/**
 * Test code for connecting to a pre-existing server with a key/certificate
 */
public class Client {

    private static final String TARGET_URL = "https://mtls.example:10002/content";

    public static void main(String[] args) {

        String baseDir = "/home/user/.iron/mtls.example/certs/user@mtls.example";
        SecureRest secureRest =
            SecureRest.with(baseDir+"/user@mtls.example.p12", baseDir+"/user@mtls.example.pass", null);

        // The result is empty when the request throws. The empty second argument is not sent with
        // a GET.
        Optional<HttpResponse> result = secureRest.get(TARGET_URL, "");

        result.ifPresent(r -> System.out.print(r.body().toString()));
    }
}
