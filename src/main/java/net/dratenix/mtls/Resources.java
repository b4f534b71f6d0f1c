/*
 * Reads classpath resources through the current thread's context class loader, either as a stream
 * or as the whole text.
 */
package net.dratenix.mtls;

import java.io.InputStream;
import java.nio.file.Paths;

/**
 * Util for convenience of loading resources
 */
public class Resources {

    private Resources() {
    }

    public static InputStream toInputStream(String resourcePath) {
        try {
            // getResourceAsStream returns null instead of throwing when the resource is absent, so
            // callers receive null.
            return Thread.currentThread().getContextClassLoader().getResourceAsStream(resourcePath);
        } catch (Exception e) {
            throw new IllegalStateException("Could not read resource: " + resourcePath, e);
        }
    }

    public static String toString(String resourcePath) {
        try {
            // A missing resource gives a null URL, and the resulting NullPointerException is
            // rethrown as IllegalStateException. Line breaks are kept, unlike Files.toString.
            return java.nio.file.Files.readString(Paths.get(Thread.currentThread().getContextClassLoader().getResource(resourcePath).toURI()));
        } catch (Exception e) {
            throw new IllegalStateException("Could not read resource: " + resourcePath, e);
        }
    }

}
