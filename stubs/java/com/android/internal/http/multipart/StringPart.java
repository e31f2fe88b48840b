// Stand-in for Android's hidden com.android.internal.http.multipart.StringPart (not in the public
// SDK): a text field of a multipart/form-data body, sent as UTF-8. Own small implementation.
package com.android.internal.http.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class StringPart extends Part {

    private final byte[] value;

    public StringPart(String name, String value) {
        super(name);
        if (value == null) {
            throw new IllegalArgumentException("StringPart value may not be null");
        }
        // This is always UTF-8 here, whereas the library's two-argument StringPart encodes as
        // US-ASCII.
        this.value = value.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    String contentType() {
        return "text/plain; charset=UTF-8";
    }

    @Override
    String fileName() {
        return null;
    }

    @Override
    long dataLength() {
        return value.length;
    }

    @Override
    void writeData(OutputStream out) throws IOException {
        out.write(value);
    }
}
