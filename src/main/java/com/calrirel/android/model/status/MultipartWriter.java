/*
 * Each part's byte length is worked out when it is added, so contentLength is known before
 * anything is written. writeTo then streams the parts in insertion order, adds the closing
 * boundary, and checks the byte count against that total. The parts write through the output field
 * that writeTo sets, so two writeTo calls must not run at the same time. Names and values are
 * encoded to UTF-8 up front, which makes every length a byte count rather than a character count.
 */
package com.calrirel.android.model.status;

import android.util.Base64;

import com.calrirel.android.PmApplication;
import com.calrirel.android.logging.Log2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

// Builds a multipart/form-data body of text fields and files and writes it to a stream.
public class MultipartWriter {
    /**
     * Charset.forName throws when the name is unsupported. The fallback keeps class loading from
     * failing, and lengths then follow the platform encoding.
     */
    private static final Charset utf8Charset;
    static {
        Charset utf8;
        try {
            utf8 = Charset.forName("UTF-8");
        } catch (Exception e) {
            // Fall back to the platform charset.
            utf8 = Charset.defaultCharset();
        }
        utf8Charset = utf8;
    }

    private static final Random random = new Random();
    /**
     * CR LF closes each part's data, after the value or the file bytes.
     */
    private static final byte[] crlf = { 13, 10 };
    private static final byte[] fieldHeaderPrefix;
    private static final byte[] textFieldHeaderSuffix;
    private static final byte[] fileHeaderPrefix;
    private static final byte[] fileNameSeparator;
    private static final byte[] fileHeaderSuffix;
    static {
        fieldHeaderPrefix = encodeUtf8("Content-Disposition: form-data; name=\"");
        textFieldHeaderSuffix = encodeUtf8("\"\r\nContent-Type: text/plain; charset=utf-8\r\n\r\n");
        fileHeaderPrefix = encodeUtf8("Content-disposition: form-data; name=\"");
        fileNameSeparator = encodeUtf8("\"; filename=\"");
        fileHeaderSuffix = encodeUtf8("\"\r\nContent-Type: image/jpeg\r\n\r\n");
    }

    /**
     * Public so MultipartPostRequest can put the same boundary into its Content-Type header.
     */
    public final String boundary;

    private final String boundaryLine;
    private final byte[] boundaryBytes;
    private final byte[] closingBoundaryBytes;

    private final Collection<Part> parts = new ArrayList<>();

    /**
     * Starts at the closing boundary's length and grows by each added part's length. writeTo
     * compares it with the bytes actually written.
     */
    public long contentLength;

    private BufferedOutputStream output;
    private long bytesWritten;

    public MultipartWriter() {
        contentLength = 0L;

        PmApplication app = PmApplication.getInstance();
        File dataDir = app.getFilesDir();

        // Random boundary of fixed length, so the content length can be computed up front.
        byte[] boundaryRand = new byte[16];
        random.nextBytes(boundaryRand);
        boundary = String.format("----PMBoundary%s", Base64.encodeToString(boundaryRand, Base64.NO_WRAP));
        boundaryLine = "--" + boundary + "\r\n";
        boundaryBytes = encodeUtf8(boundaryLine);
        closingBoundaryBytes = encodeUtf8("--" + boundary + "--\r\n");
        // The closing boundary is counted from the start, so a writer with no parts still has a
        // 44-byte body.
        contentLength += closingBoundaryBytes.length;
    }

    private static byte[] encodeUtf8(String s) {
        return s.getBytes(utf8Charset);
    }

    private void writeAll(byte[] buffer) throws IOException {
        writeCounted(buffer, 0, buffer.length);
    }

    /**
     * Every byte passes through here, so bytesWritten matches what writeTo emitted. The counter is
     * raised before the write is attempted.
     */
    private void writeCounted(byte[] buffer, int offset, int length) throws IOException {
        bytesWritten += length;
        output.write(buffer, offset, length);
    }

    public void addFile(String fieldName, File file) {
        // The filename sent is the file's own name. Its length on disk is measured now, so later
        // changes to the file break the length check.
        Part filePart = new FilePart(fieldName, file.getName(), file);
        contentLength += filePart.length();
        parts.add(filePart);
    }

    /**
     * Lets the caller choose the filename sent, independent of the file's name on disk.
     */
    public void addFileWithName(String fieldName, String fileName, File file) {
        Part filePart = new FilePart(fieldName, fileName, file);
        contentLength += filePart.length();
        parts.add(filePart);
    }

    public void addField(String fieldName, String stringValue) {
        Part fieldPart = new FieldPart(fieldName, stringValue);
        parts.add(fieldPart);
        contentLength += fieldPart.length();
    }

    /**
     * Builds each part's text form in insertion order, for display only. None of it is written to
     * the stream.
     */
    public String describeParts() {
        StringBuffer description = new StringBuffer();

        for (Part part : parts)
            part.describe(description);

        return description.toString();
    }

    public void writeTo(OutputStream output) throws IOException {
        // Reset on every call, so calling writeTo again re-reads the files and is checked on its
        // own.
        bytesWritten = 0L;

        // The parts reach the stream through this field, which is why it has to be set before any
        // part writes.
        this.output = new BufferedOutputStream(output);
        try {
            for (Part part : parts)
                part.write();

            writeAll(closingBoundaryBytes);
        } finally {
            // Flushes the buffer but does not close the caller's stream, so the caller keeps
            // ownership of it.
            this.output.flush();
        }

        // A mismatch happens when a file grew, shrank, appeared or vanished between being added
        // and being written. The bytes have already been flushed by then, so the exception only
        // reports the error.
        if (bytesWritten != contentLength)
            throw new IOException(String.format("Bytes written, %d, do not equal content length %d", bytesWritten, contentLength));
    }

    /**
     * length() must equal exactly the number of bytes write() produces, because writeTo's final
     * check depends on it.
     */
    private interface Part {
        void describe(StringBuffer description);
        void write() throws IOException;
        long length();
    }

    private final class FieldPart implements Part {
        private final String name;
        private final String value;
        private final byte[] nameBytes;
        private final byte[] valueBytes;
        private final long partLength;

        private FieldPart(String name, String value) {
            this.name = name;
            this.value = value;
            this.nameBytes = encodeUtf8(name);
            // Values are measured after encoding because a character such as "é" takes two bytes
            // in UTF-8.
            this.valueBytes = encodeUtf8(value);

            // The prefix is 38 bytes and the suffix 46. For name "a" and value "b" the sum is 42 +
            // 38 + 1 + 46 + 1 + 2 = 130 bytes.
            this.partLength =
                    boundaryBytes.length +
                    MultipartWriter.fieldHeaderPrefix.length +
                    this.nameBytes.length +
                    MultipartWriter.textFieldHeaderSuffix.length +
                    this.valueBytes.length +
                    MultipartWriter.crlf.length;
        }

        @Override
        public void describe(StringBuffer description) {
            description.append("Content-Disposition: form-data; name=\"");
            description.append(name);
            description.append("\"\r\nContent-Type: text/plain; charset=utf-8\r\n\r\n");
            description.append(value);
            description.append("\r\n");
        }

        @Override
        public void write() throws IOException {
            writeAll(boundaryBytes);
            writeAll(fieldHeaderPrefix);
            writeAll(nameBytes);
            writeAll(textFieldHeaderSuffix);
            writeAll(valueBytes);
            writeAll(crlf);
        }

        @Override
        public long length() {
            return partLength;
        }
    }

    private final class FilePart implements Part {
        private final String name;
        private final String fileName;
        private final byte[] nameBytes;
        private final byte[] fileNameBytes;
        private final File file;
        private final long fileLength;
        private final long partLength;

        private FilePart(String name, String fileName, File file) {
            this.name = name;
            this.nameBytes = encodeUtf8(name);
            this.fileName = fileName;
            this.fileNameBytes = encodeUtf8(fileName);
            this.file = file;
            // A missing file counts as zero bytes, which matches write() skipping the data when
            // the file is absent.
            this.fileLength = file.exists() ? this.file.length() : 0L;

            this.partLength =
                    boundaryBytes.length +
                    MultipartWriter.fileHeaderPrefix.length +
                    nameBytes.length +
                    MultipartWriter.fileNameSeparator.length +
                    fileNameBytes.length +
                    MultipartWriter.fileHeaderSuffix.length +
                    fileLength +
                    MultipartWriter.crlf.length;
        }

        @Override
        public void describe(StringBuffer description) {
            // The file data is only summarized by its size.
            description.append(boundaryLine);
            description.append("Content-disposition: form-data; name=\"");
            description.append(name);
            description.append("\"; filename=\"");
            description.append(fileName);
            description.append("\"\r\nContent-Type: image/jpeg\r\n\r\n");
            // Only the size computed when the part was added is shown, not the file's current
            // size.
            description.append(String.format("<binary file data: %d bytes>\r\n", fileLength));
        }

        @Override
        public void write() throws IOException {
            writeAll(boundaryBytes);
            writeAll(fileHeaderPrefix);
            writeAll(nameBytes);
            writeAll(fileNameSeparator);
            writeAll(fileNameBytes);
            writeAll(fileHeaderSuffix);

            // Existence is checked again at write time. A file that appeared after it was added
            // writes bytes that were never counted.
            if (file.exists()) {
                FileInputStream input = new FileInputStream(file);
                try {
                    int bufferCapacity = 16 * 1024;
                    byte[] buffer = new byte[bufferCapacity];
                    int count;
                    // Copies in 16 KiB chunks until read returns -1 at end of file. Each chunk is
                    // counted through writeCounted.
                    while ((count = input.read(buffer)) > 0)
                        writeCounted(buffer, 0, count);
                } finally {
                    input.close();
                }
            } else {
                // Only logs the missing file. The part's headers and trailing CR LF are still
                // written, with an empty body.
                Log2.logVerbose("File does not exist: " + fileName);
            }

            writeAll(crlf);
        }

        @Override
        public long length() {
            return partLength;
        }
    }
}
