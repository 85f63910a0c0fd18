/*
 * Decodes a stream framed as chunks, each preceded by a three-byte header, and returns only the
 * payload bytes to callers. getNextChunk parses a header into the field available, which counts
 * the payload bytes left in the current chunk. Every read draws that count down and loads the next
 * header once it reaches zero. Marking is disabled because header bytes are consumed without the
 * caller seeing them.
 */
package com.ralnetia.smartview.xml;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CAPIFilterInputStream extends FilterInputStream {

    /**
     * Reused for one header; a header may arrive over several reads, so bytes collect at offset
     * cnt until all three are present.
     */
    byte[] sizeHeader = new byte[3];
    int available; //chunk size currently available
    
    protected CAPIFilterInputStream(InputStream in) throws IOException {
        super(in);
    }

    @Override
    public boolean markSupported() { return false; }
    
    /**
     * With block false, a header is read only when the wrapped stream already reports buffered
     * bytes, so available() does not stall. The first byte must be 0xAA. The size is the low four
     * bits of byte one followed by byte two, at most 4095: header AA 01 20 gives 0x120 = 288. End
     * of stream leaves available at zero.
     */
    private void getNextChunk(boolean block) throws IOException {
        int cnt=0;
        if(block || in.available() > 0) {
            int rd=0;
            while((rd = in.read(sizeHeader, cnt, sizeHeader.length - cnt)) >= 0) {
                cnt += rd;
                if(cnt >=3) {
                    //found next chunk header
                    if(sizeHeader[0] != (byte)0xAA) {
                        throw new IOException("Invalid send format!!!");
                    }
                    this.available = (sizeHeader[2] & 0xFF) | ((sizeHeader[1] & 0xF) << 8);
                    System.out.println("Found chunk with size: "+this.available);
                    break;
                }
            }
            
            if(rd < 0) {
                this.available = 0;
                return;
            }
            
        } else {
            this.available = 0;
        }
    }

    @Override
    public int available() throws IOException {
        if(this.available == 0) {
            getNextChunk(false);
        }
        return this.available;
    }

    @Override
    public int read() throws IOException {
        if(this.available == 0) {
            getNextChunk(true);
            if(this.available == 0) {
                return -1;
            }
        }
        this.available--;
        return in.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int rd=0;
        if(len > 0 && this.available == 0) {
            getNextChunk(true);
            if(this.available == 0) {
                return -1;
            }
        }
        // Reads are capped at what is left of the chunk, so the next header is never returned as
        // data.
        if(len > this.available) {
            rd = in.read(b, off, this.available);
        } else {
            rd = in.read(b, off, len);
        }
        if(rd < 0) {
            return rd;
        }
        this.available -= rd;
        
        return rd;
    }
}
