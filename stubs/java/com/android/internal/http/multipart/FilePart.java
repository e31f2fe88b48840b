// Stand-in for Android's hidden com.android.internal.http.multipart.FilePart (not in the public
// SDK): a file field of a multipart/form-data body, with the file's name and bytes, its
// Content-Type guessed from the name (application/octet-stream if unknown). Own small
// implementation.
package com.android.internal.http.multipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class FilePart extends Part {

    private final File file;

    public FilePart(String name, File file) throws FileNotFoundException {
        super(name);
        if (file == null || !file.isFile() || !file.canRead()) {
            throw new FileNotFoundException("Not a readable file: " + file);
        }
        this.file = file;
    }

    @Override
    String contentType() {
        // The library's FilePart sends application/octet-stream unless a type is given; this stub
        // guesses the type from the file name instead.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    String fileName() {
        return file.getName();
    }

    @Override
    long dataLength() {
        return file.length();
    }

    @Override
    void writeData(OutputStream out) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
