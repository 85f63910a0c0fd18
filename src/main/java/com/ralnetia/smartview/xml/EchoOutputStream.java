/*
 * Copies every write and flush to a second stream, writing to the primary stream first, so an
 * exception there skips the copy.
 */
package com.ralnetia.smartview.xml;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Wrap OutputStream and echo all sent data to another OutputStream 
 *
 */
public class EchoOutputStream extends FilterOutputStream {

    private final OutputStream echo;

    public EchoOutputStream(OutputStream out, OutputStream echo) {
        super(out);
        this.echo = echo;
    }

    @Override
    public void flush() throws IOException {
        out.flush();
        echo.flush();
    }
    @Override
    public void write(int b) throws IOException {
        out.write(b);
        echo.write(b);
    }
    @Override
    public void write(byte[] b) throws IOException {
        out.write(b);
        echo.write(b);
    }
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        echo.write(b, off, len);
    }
    @Override
    public void close() throws IOException {
        // Flushes both streams through the overridden flush, then closes only the primary stream;
        // the echo stream stays open.
        super.close();
    }
}
