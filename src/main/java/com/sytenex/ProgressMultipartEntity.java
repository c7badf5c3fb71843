/*
 * Multipart request body that reports upload progress: writeTo wraps the destination in
 * CountingOutputStream, which forwards each write to the real stream and then gives the listener
 * the running byte total.
 */
package com.sytenex;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultipartEntity extends MultipartEntity{
private  final ProgressListener listener;

public ProgressMultipartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
        }

@Override
public void writeTo(final OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, this.listener));
        }

public static class CountingOutputStream extends BufferedOutputStream {

    private final ProgressListener listener;
    private long bytesWritten;

    public CountingOutputStream(final OutputStream out,
                                final ProgressListener listener) {
        super(out);
        this.listener = listener;
        bytesWritten = 0;
    }

    /**
     * Writes go straight to the wrapped stream, bypassing the buffer; writing 4096 bytes and then
     * 10 reports 4096 and then 4106. The listener must not be null.
     */
    public void write(byte[] buffer, int offset, int length) throws IOException {
        out.write(buffer, offset, length);
        bytesWritten += length;
        listener.onProgress(bytesWritten);
    }
    public void write(int oneByte) throws IOException {
        out.write(oneByte);
        bytesWritten ++;
        listener.onProgress(bytesWritten);
    }
}

public static interface ProgressListener {
    void onProgress(long bytesWritten);
}
}
