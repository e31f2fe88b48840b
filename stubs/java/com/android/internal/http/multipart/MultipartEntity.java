// Stand-in for Android's hidden com.android.internal.http.multipart.MultipartEntity (not in the
// public SDK): an Apache HttpEntity that writes its Parts as a multipart/form-data body (RFC 7578)
// with a random boundary, which its Content-Type header names. Own small implementation.
package com.android.internal.http.multipart;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public class MultipartEntity extends AbstractHttpEntity {

    private static final char[] BOUNDARY_CHARS =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final byte[] CRLF = "\r\n".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] DASHES = "--".getBytes(StandardCharsets.US_ASCII);

    private final Part[] parts;
    private final byte[] boundary;

    public MultipartEntity(Part[] parts) {
        if (parts == null) {
            throw new IllegalArgumentException("parts may not be null");
        }
        this.parts = parts.clone();
        StringBuilder b = new StringBuilder("----");
        for (int i = 0; i < 32; i++) {
            b.append(BOUNDARY_CHARS[RANDOM.nextInt(BOUNDARY_CHARS.length)]);
        }
        this.boundary = b.toString().getBytes(StandardCharsets.US_ASCII);
        setContentType("multipart/form-data; boundary=" + b);
    }

    @Override
    public boolean isRepeatable() {
        // This is always true here, whereas the library's entity answers true only when every part
        // is repeatable.
        return true;
    }

    @Override
    public long getContentLength() {
        long length = 0;
        for (Part part : parts) {
            length += DASHES.length + boundary.length + CRLF.length
                    + part.headerBytes().length + part.dataLength() + CRLF.length;
        }
        return length + DASHES.length + boundary.length + DASHES.length + CRLF.length;
    }

    @Override
    public InputStream getContent() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        writeTo(body);
        return new ByteArrayInputStream(body.toByteArray());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        for (Part part : parts) {
            out.write(DASHES);
            out.write(boundary);
            out.write(CRLF);
            out.write(part.headerBytes());
            part.writeData(out);
            out.write(CRLF);
        }
        out.write(DASHES);
        out.write(boundary);
        out.write(DASHES);
        out.write(CRLF);
        out.flush();
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
