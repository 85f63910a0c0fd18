/*
 * Owns one blocking TCP connection opened through a SocketChannel and moves payloads through two
 * buffers. Outgoing bytes are staged in a 2048-byte send buffer by putSendData and written by
 * send, which flips, drains and clears it. Incoming bytes collect in a 1 MiB receive buffer
 * through receive. Callers then call flip to switch it to reading and getData to copy it out and
 * reset it, and must keep that order.
 */
package com.ralnetia.smartview.xml;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

class CapiConnection {

    @Override
    public String toString() {
        return "Host: "+host+" Port: "+port+" Local Port: "+remote.getLocalPort();
    }
    
    // tcpip connection
    Socket remote; 
    SocketChannel chnl;
    final String host;
    final int port;
    final boolean bKillReq;
    AtomicBoolean shutdown;
    private ByteBuffer recvBuffer;
    private ByteBuffer sendBuffer;
    private DataInputStream in;
    private byte[] tmpByteArray = new byte[1048576];
    AtomicLong lastUsage;
    
    private static final int CAPI_PROTOCOL_BUFFER_SIZE = 2048;
    private static final int CAPI_RECIEVE_PROTOCOL_BUFFER_SIZE = 1048576; //1M
    private static final int CAPI_DEFAULT_TIMEOUT = 120000; //2Min
    private static final int MINUS_ONE = -1;
    /**
     * 5 hours is 18,000,000 ms.
     */
    private static final long OVERDUE_TIMEOUT = 3600000*5; //5 hours
    private static final String SOCKET_CLOSED_EXCEPTION = "Socket closed unexpectedly";
    
    CapiConnection(CAPIProxy container, String host, int port, boolean bKill) throws UnknownHostException, IOException {
        
        this.host = host;
        this.port = port;
        this.bKillReq = bKill;
        this.shutdown = new AtomicBoolean(false);
        this.lastUsage = new AtomicLong(System.currentTimeMillis());
        
        this.recvBuffer = ByteBuffer.allocate(CAPI_RECIEVE_PROTOCOL_BUFFER_SIZE);
        this.sendBuffer = ByteBuffer.allocate(CAPI_PROTOCOL_BUFFER_SIZE);
        // SocketChannel.open returns a blocking channel, which the socket stream reads below rely
        // on.
        chnl = SocketChannel.open(new InetSocketAddress(host, port));
        remote = chnl.socket();
        remote.setTcpNoDelay(true);
        remote.setKeepAlive(true);
        // Stream reads give up after two minutes, which surfaces as SocketTimeoutException in
        // receive.
        remote.setSoTimeout(CAPI_DEFAULT_TIMEOUT);
        remote.setReuseAddress(true);
        
        in = new DataInputStream(new BufferedInputStream(remote.getInputStream()));
    }
            
    /**
     * Records the current time and returns the previous timestamp.
     */
    long use() {return this.lastUsage.getAndSet(System.currentTimeMillis()); }
    
    boolean overdue() {
        return (System.currentTimeMillis()-this.lastUsage.get())>OVERDUE_TIMEOUT;
    }
            
    void receive(long tout, int size) throws IOException, TimeoutException {
        
        int pos = recvBuffer.position();
        
        // Data left in the buffer by an earlier call may already satisfy the request.
        if(pos >= size) return;
        
        int len = size - pos;
        
        int rd=0; 
        try {
            // Reads are capped by the free buffer space, so a full buffer gives zero-length reads
            // and ends the loop. At end of stream read returns -1, and put with that length throws
            // IndexOutOfBoundsException, reported below as a closed socket.
            rd = this.in.read(tmpByteArray, 0, Math.min(tmpByteArray.length, recvBuffer.remaining()));
            recvBuffer.put(tmpByteArray, 0, rd);
            int total = rd;
            // Example: position 1000 and size 4000 give len 3000. Reading continues until 3000
            // more bytes arrive, a read returns 0, or the stream ends.
            while(total < len && rd > 0) {
                rd = in.read(tmpByteArray, 0, Math.min(tmpByteArray.length, recvBuffer.remaining()));
                recvBuffer.put(tmpByteArray, 0, rd);
                total += rd;
            }
                             
        } catch (SocketTimeoutException e) {
            //throw exception up to caller
            //caller responsible for catching and transforming message to HTTP format
            throw new TimeoutException();
        } catch (IndexOutOfBoundsException e) {
            throw new IOException(SOCKET_CLOSED_EXCEPTION);
        }
            
    }
    
    void shutdown() {
        shutdown.set(true);
        try {
            remote.getOutputStream().flush();
            // Half-closing output lets the peer see end of stream, and the 1 ms timeout keeps the
            // drain read from blocking. Failures are ignored so that close always runs.
            remote.shutdownOutput();
            remote.setSoTimeout(1);
            this.receive(1, 1); //drain pending input before close
        } catch (Exception e) {
        }
        try {
            remote.close();
        } catch (IOException e) {
            e.printStackTrace();
        } 
    }
    
    int flip() { 
        this.recvBuffer.flip(); 
        return recvBuffer.remaining();
    }
    
    void getData(OutputStream out, int reportedSize) throws IOException {
        int sz = recvBuffer.remaining();
        if(sz == 0) return;
        int off = recvBuffer.position();
        // A nonzero reportedSize replaces the remaining count; callers pass the size returned by
        // flip, so the two agree.
        out.write(recvBuffer.array(), off, reportedSize!=0?reportedSize:sz);
        out.flush();
        // Resets to an empty buffer in write mode, so the next receive starts at offset 0.
        recvBuffer.limit(recvBuffer.capacity());
        recvBuffer.rewind();
    }
    
    boolean putSendData(InputStream in) throws IOException {
        try (ReadableByteChannel chnl = Channels.newChannel(in)){
            // Returns false when the stream yields no bytes or is at its end.
            return chnl.read(this.sendBuffer) > 0;
        }
    }
    
    void putSendData(byte[] raw) throws IOException {
        // ByteBuffer.put throws BufferOverflowException when the array is larger than the free
        // space, which is 2048 bytes when the buffer is empty.
        this.sendBuffer.put(raw);
    }
    
    void send(AtomicInteger remaining) throws IOException {
        //send data to socket 
        int rc = 0;
        sendBuffer.flip();
        
        if(!remote.isClosed() && sendBuffer.hasRemaining()) {
            // A channel write may take only part of the buffer, so writes repeat until it drains,
            // and each count is subtracted from remaining.
            do {
                rc = this.chnl.write(sendBuffer);
                remaining.getAndAdd(CapiConnection.MINUS_ONE * rc);
            } while(sendBuffer.hasRemaining());
        } 
        // Runs even when the socket is closed, which discards whatever was staged.
        sendBuffer.clear(); //prepare for next put
    }
}
