// Stand-in for Android's hidden com.android.internal.http.multipart.Part (not in the public SDK):
// one field of a multipart/form-data body written by MultipartEntity. Own small implementation.
package com.android.internal.http.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public abstract class Part {

    private static final String CRLF = "\r\n";

    private final String name;

    Part(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Part name may not be null");
        }
        this.name = name;
    }

    /** The Content-Type of this part's data. */
    abstract String contentType();

    /** The file name sent for this part, or null for a plain field. */
    abstract String fileName();

    /** The number of bytes writeData writes. */
    abstract long dataLength();

    abstract void writeData(OutputStream out) throws IOException;

    /** The part's header lines and the blank line after them, as UTF-8 bytes. */
    final byte[] headerBytes() {
        StringBuilder header = new StringBuilder();
        header.append("Content-Disposition: form-data; name=\"").append(quote(name)).append('"');
        String fileName = fileName();
        if (fileName != null) {
            header.append("; filename=\"").append(quote(fileName)).append('"');
        }
        header.append(CRLF);
        header.append("Content-Type: ").append(contentType()).append(CRLF);
        header.append(CRLF);
        return header.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Escapes what may not stand inside a quoted name: the quote and line breaks. */
    private static String quote(String text) {
        return text.replace("\"", "%22").replace("\r", "%0D").replace("\n", "%0A");
    }
}
