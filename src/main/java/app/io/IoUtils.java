package app.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Util class to handle input and output streams
 */
public class IoUtils {
    // Writes a line separator into a buffer once; the result is not kept.
    static {
        char separatorChar = File.separatorChar;
        StringWriter w = new StringWriter(4);
        PrintWriter pw = new PrintWriter(w);
        pw.println();
        w.toString();
        pw.close();
    }

    /**
     * Simple stream copy to text stream.
     *
     * @param stream input stream
     * @param content output stream
     * @param encoding encoding
     * @throws IOException in case of any I/O errors
     */
    public static void copy(InputStream stream, Writer content, String encoding) throws IOException {
        // A null encoding falls back to the platform default charset; an unknown name makes
        // Charset.forName throw.
        Charset charset = encoding == null ? null : Charset.forName(encoding);
        Reader reader = new InputStreamReader(stream, charset == null ? Charset.defaultCharset() : charset);
        char buffer[] = new char[4096];
        int rc = 0;
        // Copies in 4096-char chunks until read returns -1; the reader and writer are left open
        // and unflushed for the caller.
        do {
            rc = reader.read(buffer);
            if (rc != -1) {
                content.write(buffer, 0, rc);
            } else {
                break;
            }
        } while (true);
    }
}
