package utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class Base64 {

    /**
     * Returns the file's bytes as Base64 text, on one line.
     */
    public static String encodeFromFile(String path) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
    }
}
