package net.dratenix.mtls;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Paths;

/**
 * Util for convenience of loading files
 */
@SuppressWarnings("WeakerAccess")
public class Files {

    /**
     * Reads a file as String, dropping line breaks
     *
     * @param fileName the name of the file to read
     * @return the String read
     */
    public static String toString(String fileName) {
        try {
            // Every \n and \r is removed, not only trailing ones, so a password file "secret\r\n"
            // reads as "secret".
            return java.nio.file.Files.readString(Paths.get(fileName)).replace("\n", "").replace("\r", "");
        } catch (Exception e) {
            throw new IllegalStateException("Could not read file: " + fileName, e);
        }
    }

    /**
     * Returns the fileName as InputStream
     * @param fileName the name of the file to open
     * @return a stream reading the file
     */
    public static InputStream toInputStream(String fileName) {
        try {
            // The stream is returned open and the caller must close it.
            return new FileInputStream(fileName);
        } catch (Exception e) {
            throw new IllegalStateException("Could not open stream from file: " + fileName, e);
        }
    }

}
