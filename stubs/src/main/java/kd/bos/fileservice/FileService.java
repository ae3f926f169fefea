// Stand-in for the host platform's attachment file service: an url is a path under one local
// folder, named by the system property "attachment.dir" (default ./attachments).
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FileService {

    public static Path root() {
        return Paths.get(System.getProperty("attachment.dir", "attachments"));
    }

    public InputStream getInputStream(String url) {
        try {
            return Files.newInputStream(root().resolve(url.replaceFirst("^/+", "")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the file at the url, over any file there, and returns the url. */
    public String upload(String url, byte[] content) {
        try {
            Path path = root().resolve(url.replaceFirst("^/+", ""));
            Files.createDirectories(path.getParent());
            Files.write(path, content);
            return url;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
