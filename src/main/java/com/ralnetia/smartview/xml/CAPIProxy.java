/*
 * Exposes TCP connections to a local agent port over HTTP. A PUT, or a GET or POST carrying the
 * TOKENREQUEST header, opens a CapiConnection and returns a random token. Later requests pass that
 * token in the CapiRequest header; genericHandler finds the connection in the shared static map
 * and runs a request-specific performer against it. POST forwards a payload to the socket and can
 * read back a reply, GET only reads, and DELETE or a POST with the Disconnect header closes and
 * forgets the connection. Replies may be LZ4-framed, and network failures are reported as
 * nonstandard HTTP status codes.
 */
package com.ralnetia.smartview.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.jpountz.lz4.LZ4FrameInputStream;
import net.jpountz.lz4.LZ4FrameOutputStream;

import oracle.essbase.security.utils.NullOrEmptyArgumentException;
import oracle.essbase.security.utils.SystemUtils;

/**
 * HTTP CAPI servlet
 *
 */
public class CAPIProxy extends HttpServlet implements Runnable {

    private static final long serialVersionUID = 1L;
    private static final String HEADER_PORT = "Port";
    private static final String HEADER_APP_NAME = "ApplicationName";
    private static final String HEADER_TENANT_NAME = "TenantName";
    private static final String CAPI_REQUEST = "CapiRequest";
    private static final String CAPI_BUFFER_SIZE = "CapiBufferSize";
    /**
     * Header name used in both directions. On a POST request, a nonzero value marks an LZ4-framed
     * body and gives its uncompressed length. Its mere presence on a request asks for a compressed
     * reply. On a response, it carries the uncompressed size of a compressed body.
     */
    private static final String COMPRESSION_TYPE = "CompressionSize";
    private static final String LOCATION = "Location";
    private static final String TOKENREQUEST = "TOKENREQUEST";
    private static final Base64.Encoder ENCODER = Base64.getEncoder();
    private static final String LOCALHOST = "localhost";
    private static final String CAPI_DISCONNECT = "Disconnect";
    private static final String CAPI_BODY_HEADER = "CapiBody";
    private static final Base64.Decoder DECODER = Base64.getDecoder();
    private static final String RALNETIA_CONFIG_PATH = "RALNETIA_CONFIG_PATH";
    private static final String CFG_NAME = "/ralnetia.cfg";
    private static final String DEFAULT_PORT = "1423";
    private static final String AGENTPORT = "AGENTPORT";
    /**
     * Replies of 32768 bytes or fewer are sent uncompressed even when the client asked for
     * compression.
     */
    private static final long MINIMAL_SIZE_TO_COMPRESS = 32768; //32K
    /**
     * Sent as HTTP status codes: 255 for an unknown token or a GET without a buffer size, 253
     * after a socket I/O failure, and 256 for a timeout or a short transfer.
     */
    private static final int NET_TCP_CONNECTCLOSE = 255;
    private static final int NET_TCP_PRECEIVE = 253;
    private static final int NET_CLOSEDSOCKET =254;
    private static final int NET_TCP_RECEIVETIMEOUT = 256;
    private static final String CAPI_HTTP_TOKEN = "CAPI-HTTP-TOKEN-";
    private static final int CAPI_DEFAULT_TIMEOUT = 120000; //2Min 
    private static final String KILL_REQ_HEADER = "KillRequestEnabled";
    
    /**
     * Shared by every servlet instance and request thread and keyed by token. Entries leave only
     * through DELETE, a disconnecting POST, a failed PUT reply, or an I/O failure in
     * genericHandler.
     */
    private static ConcurrentHashMap<String, CapiConnection> connections = new ConcurrentHashMap<String, CapiConnection>();
    /**
     * Agent port read from the config file on first need and reused afterwards.
     */
    private static String AGENT_PORT = null;
    
    /**
     * Passed to every performer as its tout argument.
     */
    public long timeout = CAPI_DEFAULT_TIMEOUT;
            
    /**
     * 
     * @param appName
     * @param tenantName
     * @return true if this Ralnetia instance should serve the capi request
     */
    private boolean isLocalRequest(String appName, String tenantName) {
        return true;    //TODO: check remote ralnetia URL
    }

    /**
     * 
     * @return URL for CAPI request redirection
     */
    private String getRemoteURL(String appName, String tenantName) {
        return "";      //TODO: assemble remote ralnetia URL 
    }

    /**
     * 
     * @return ralnetia host name
     */
    private String getHostName(String tenantName, String appName) {
        return LOCALHOST;
    }

    /**
     * Build request token
     * @param port
     * @param appName
     * @param tenantName
     * @return
     */
    private String buildToken(String port, String appName, String tenantName) {
        // Base64-encodes tenant, app, port and a random UUID behind the fixed prefix. The UUID
        // makes each token distinct even for identical headers. A missing tenant or app header is
        // appended as the text null.
        return CAPI_HTTP_TOKEN+(ENCODER.encodeToString(new StringBuilder().append(tenantName).
                                append(appName).
                                append(port).
                                append(UUID.randomUUID())
                                .toString()
                                .getBytes()));
    }

    /** 
     *  Load connect port from ralnetia.cfg
     *  Expects ralnetia.cfg location is set in the RALNETIA_CONFIG_PATH property
     *  @return port number as a string 
     */
    public static String getRalnetiaPortFromCFG() {
        // Stays empty when the property lookup throws; the File built from it then does not exist,
        // so the default port is returned.
        String path = "";
        try {
            path = SystemUtils.findExternalPropertyStatic(RALNETIA_CONFIG_PATH)+CFG_NAME;
        } catch (NullOrEmptyArgumentException e) {
        }
        File f = new File(path);
        if(f.exists() && f.isFile()) {
            Charset cs = StandardCharsets.UTF_8;
            Path p = Paths.get(path);
            try {
                StringBuffer buf = new StringBuffer();
                // Keeps only the last line that starts with AGENTPORT, so a later setting
                // overrides an earlier one.
                Files.lines(p, cs).forEach(l -> {
                    if(l.trim().startsWith(AGENTPORT)) {
                        buf.delete(0, buf.length()); //use last appearance
                        buf.append(l);
                    }
                });
                // Strips the keyword and surrounding spaces, so "AGENTPORT 9000" gives "9000".
                // With no matching line the buffer is empty and 1423 is returned.
                String p1 = buf.toString().replace(AGENTPORT, "").trim();
                if("".equals(p1)) {
                    return DEFAULT_PORT;
                }
                System.out.println(" found cfg port "+p1);
                return  p1;
            } catch (IOException e) {
                e.printStackTrace();
            }    
        }
        return DEFAULT_PORT;
    }
    
    /**
     * Verify and pull header PORT
     * @param request
     * @return remote port for message redirect
     * @throws IOException 
     */
    private String extractHeaderPort(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // An explicit Port header takes precedence over the configured agent port.
        String port = request.getHeader(HEADER_PORT);
        if(port == null) {
            //return built-in ralnetia agent port number from ralnetia.cfg file
            if(AGENT_PORT == null) {
                // Loaded once and kept in a static field for later requests.
                AGENT_PORT = getRalnetiaPortFromCFG();
            }
            port = AGENT_PORT;
        }
        return port;
    }

    /**
     * Holds the request-specific work that genericHandler runs against a looked-up connection.
     * IOException and TimeoutException thrown from perform are turned into status codes there.
     */
    interface IPerformer {
        public void perform(CapiConnection con, long tout) throws IOException, TimeoutException;
    }
    
    /** 
     * Generic request handler for GET & POST
     * Calls content handler using IPerformer
     * 
     * @param request
     * @param response
     * @param reqToken
     * @param perf
     * @throws IOException
     */
    protected void genericHandler(HttpServletRequest request, HttpServletResponse response, String reqToken, IPerformer perf, boolean bClose) throws IOException {

        String port = null;
        if((port = extractHeaderPort(request, response)) == null) {
            return; // no port info in header
        }

        String appName = request.getHeader(HEADER_APP_NAME);
        String tenantName = request.getHeader(HEADER_TENANT_NAME);
        String killReq  = request.getHeader(KILL_REQ_HEADER);
        
        // A request without ApplicationName is dropped without touching the connection and keeps
        // the default status.
        if(appName == null) { 
            //wrong message format
            return;
        }
        if(!isLocalRequest(appName, tenantName)) {
            response.setStatus(HttpServletResponse.SC_TEMPORARY_REDIRECT);
            response.setHeader(LOCATION, getRemoteURL(appName, tenantName));
        } else {
            //lookup for the connect
            CapiConnection conn = connections.get(reqToken);
            // An unknown or already removed token gets status 255 without any network work.
            if(conn != null) {
                try {
                    perf.perform(conn, timeout);
                    // The connection is removed from the map before shutdown, so no other request
                    // can find it while it closes.
                    if(bClose) {
                        //remove connection
                        connections.remove(reqToken);
                        conn.shutdown();
                    }
                } catch (IOException e) {
                    // A socket failure ends the connection for good. A timeout, handled below,
                    // leaves it in the map, so the client can retry with the same token.
                    e.printStackTrace();
                    response.setStatus(NET_TCP_PRECEIVE);
                    connections.remove(reqToken);
                    conn.shutdown();
                } catch (TimeoutException e) {
                    System.out.println("TimeoutException");
                    response.setStatus(NET_TCP_RECEIVETIMEOUT);
                }
                
                
            } else {
                response.setStatus(NET_TCP_CONNECTCLOSE);
            }
        }
        
    }
    
    /**
     * 
     * Initial request for connection creation 
     * Creates proxy for CAPI TCP/IP connection.
     * Pushes connection ID as response payload
     * All subsequent calls would be routed via connection ID
     */
    @Override
    protected  void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String port = null;
        if((port = extractHeaderPort(request, response)) == null) {
            return; // no port info in header
        }
        // A non-numeric Port header throws NumberFormatException here, before any connection is
        // opened.
        int portNum = Integer.valueOf(port);
        String appName = request.getHeader(HEADER_APP_NAME);
        String tenantName = request.getHeader(HEADER_TENANT_NAME);
        String killReq  = request.getHeader(KILL_REQ_HEADER);
        
        String cToken = buildToken(port, appName, tenantName);
        
        // The constructor opens the socket, so a refused connection propagates before the token is
        // stored. The kill flag records only whether the KillRequestEnabled header is present.
        CapiConnection conn = new CapiConnection(this, getHostName(tenantName, appName), portNum, killReq!=null);
        connections.put(cToken, conn);
        
        try {
            // The token is the response body. If it cannot be written, the connection is closed
            // and dropped, because the client never learns its token.
            response.getOutputStream().print(cToken);
            response.setStatus(HttpServletResponse.SC_OK);
        } catch (IOException e) {
            //send error & kill connection
            conn.shutdown();
            connections.remove(cToken);
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        }        
    }
    
    /**
     * Drops connection
     * Disconnect function call
     */
    @Override
    protected  void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException { 
        // Missing or unknown tokens still get 200, so repeated disconnects do no harm.
        String cToken = request.getHeader(CAPI_REQUEST);
        CapiConnection conn = cToken != null ? connections.get(cToken) : null;
        if(conn != null) {
            conn.shutdown();
            connections.remove(cToken);
        }
        response.setStatus(HttpServletResponse.SC_OK);
    }
    
    /**
     * 
     * Post capi request with normal capi payload
     * Call agent via connection ID
     * response with response payload 
     */
    @Override
    protected  void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        //TODO: check if this is start request 
        String revToken = request.getHeader(TOKENREQUEST);//create connection & send back via header
        String cToken = request.getHeader(CAPI_REQUEST);  //send back via header as is
        String cDisconnect = request.getHeader(CAPI_DISCONNECT);        
        
        // A new token goes back in the TOKENREQUEST header; otherwise the caller's token is echoed
        // in CapiRequest.
        if(revToken != null) {
            
            String port = null;
            if((port = extractHeaderPort(request, response)) == null) {
                return; // no port info in header
            }
            
            String appName = request.getHeader(HEADER_APP_NAME);
            String tenantName = request.getHeader(HEADER_TENANT_NAME);
            String killReq  = request.getHeader(KILL_REQ_HEADER);
            
            int portNum = Integer.valueOf(port);
            cToken = buildToken(port, appName, tenantName);
            
            CapiConnection conn = new CapiConnection(this, getHostName(tenantName, appName), portNum, killReq!=null);
            connections.put(cToken, conn);
            response.addHeader(TOKENREQUEST, cToken);
        } else {
            response.addHeader(CAPI_REQUEST, cToken);    
        }
        
        //send request to connection
        genericHandler(request, response, cToken, (conn, tout) -> {
            
            // A payload in the CapiBody header is Base64 and takes precedence over the request
            // body.
            String bHContent = request.getHeader(CAPI_BODY_HEADER);
            boolean hasHeadContent = bHContent != null;
            //check if data sent w/post payload
            String comprSize = request.getHeader(COMPRESSION_TYPE);
            // For the reply, only the presence of the compression header matters, not its value.
            int compLength = comprSize!=null?1:0;
            // getContentLength returns -1 when the length is unknown, so such a request without
            // CapiBody counts as empty and gets 204.
            int contLen = request.getContentLength();
            if(hasHeadContent || contLen > 0) {
                String reqBufSize = request.getHeader(CAPI_BUFFER_SIZE);
                // Counts bytes still to forward; send subtracts what each socket write accepted.
                AtomicInteger remaining = new AtomicInteger(contLen);
                if(hasHeadContent) {
                    //body is in header
                    conn.putSendData(DECODER.decode(bHContent));
                    conn.send(remaining);
                } else {
                    //got to be in body
                    
                    InputStream inBK = null;
                    // A value of 0 means the body is plain. Any other value is the uncompressed
                    // length and replaces the content length as the byte count to forward.
                    boolean bCompr = comprSize != null ? Integer.parseInt(comprSize) != 0 : false;
                    if(bCompr) {
                        inBK = new LZ4FrameInputStream(request.getInputStream());
                        remaining.set(Integer.parseInt(comprSize));
                    } else {
                        inBK = request.getInputStream();
                    }
                    
                    // The send buffer holds at most 2048 bytes, so a body goes out in slices.
                    conn.putSendData(inBK);
                    conn.send(remaining);
                    //send all request body
                    boolean bSomethingWrittenBack = true;
                    // Each pass forwards one more slice until the count reaches zero or a read
                    // yields nothing. Example: a 5000-byte plain body goes out as 2048, 2048 and
                    // 904 bytes, leaving 2952, 904 and 0.
                    while(remaining.get() > 0 && bSomethingWrittenBack) {
                        bSomethingWrittenBack = conn.putSendData(inBK);  
                        conn.send(remaining);
                    }
                    // A body that ends short of its declared size is reported as 256; the bytes
                    // already sent stay sent.
                    if(remaining.get() > 0) {
                        response.setStatus(NET_TCP_RECEIVETIMEOUT);
                    }
                }
                
                // Without CapiBufferSize the payload is sent and no reply is read.
                if(reqBufSize != null) {
                    //build response
                    int bufSize = Integer.parseInt(reqBufSize);
                    // Reads until at least bufSize bytes are buffered; flip then reports how many
                    // arrived.
                    conn.receive(tout,bufSize); //read response from network
                    int respSize = conn.flip();
                    // The status is set before the body is written, because writing can commit the
                    // response. A short reply is still delivered, flagged with 256.
                    if(respSize < bufSize) {
                        response.setStatus(NET_TCP_RECEIVETIMEOUT);
                    }
                    
                    // Example: a 40000-byte reply exceeds 32768, so it is sent as an LZ4 frame
                    // with header value 40000.
                    if(compLength!=0 && respSize > MINIMAL_SIZE_TO_COMPRESS) {
                        response.addHeader(COMPRESSION_TYPE, String.valueOf(respSize));
                        conn.getData(new LZ4FrameOutputStream(response.getOutputStream()), respSize);
                    } else {
                        conn.getData(response.getOutputStream(), 0);
                    }
                }
            } else {
                //empty
                response.setStatus(HttpServletResponse.SC_NO_CONTENT);
            }
            
        }, cDisconnect !=null);
    }
    
    /**
     * Get request.
     */
    protected  void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        
        /*
         * if no custom info found (capi_token), response with protocol info
         */

        if(request.getHeader(CAPI_REQUEST) == null) { //no capi_token
            // Without a token, GET acts as a probe and returns the protocol banner.
            response.setStatus(HttpServletResponse.SC_OK);
            response.getOutputStream().println("CAPI HTTP v1.0");
        } else {
            String revToken = request.getHeader(TOKENREQUEST);//create connection & send back via header
            String cToken = request.getHeader(CAPI_REQUEST);  //send back via header as is
            // A connection can be opened here only when a CapiRequest header is also present,
            // since the outer branch requires one.
            if(revToken != null) {

                String port = null;
                if((port = extractHeaderPort(request, response)) == null) {
                    return; // no port info in header
                }

                String appName = request.getHeader(HEADER_APP_NAME);
                String tenantName = request.getHeader(HEADER_TENANT_NAME);
                String killReq  = request.getHeader(KILL_REQ_HEADER);

                int portNum = Integer.valueOf(port);
                cToken = buildToken(port, appName, tenantName);

                CapiConnection conn = new CapiConnection(this, getHostName(tenantName, appName), portNum, killReq!=null);
                connections.put(cToken, conn);
                
                response.addHeader(TOKENREQUEST, cToken);
            } else {
                response.addHeader(CAPI_REQUEST, cToken);    
            }
            
            //send request to connection
            genericHandler(request, response, cToken, (conn, tout) -> {
                
                // GET only reads reply data already pending on the socket; nothing is sent.
                String bufSize = request.getHeader(CAPI_BUFFER_SIZE);
                String comprSize = request.getHeader(COMPRESSION_TYPE);
                boolean bCompr = comprSize != null;
                
                if(bufSize != null) {
                    int bs = Integer.parseInt(bufSize);
                    conn.receive(tout,bs); //read response from network
                    int size = conn.flip();
                    if(size < bs)
                        response.setStatus(NET_TCP_RECEIVETIMEOUT);
                    
                    if(bCompr && size > MINIMAL_SIZE_TO_COMPRESS) {
                        response.addHeader(COMPRESSION_TYPE, String.valueOf(size));
                        conn.getData(new LZ4FrameOutputStream(response.getOutputStream()), size);
                    } else {
                        conn.getData(response.getOutputStream(), 0);
                    }
                    
                } else {
                    // Without a buffer size there is nothing to read, so 255 is returned while the
                    // connection stays open.
                    response.setStatus(NET_TCP_CONNECTCLOSE);
                }
                
            }, false);
        }
       
    }
    
    @Override
    public void run() {
        try {
            while(true) {
                // Ticks once per second until an exception, such as an interrupt during sleep,
                // ends the loop with a stack trace. The map's forEach with threshold 100 walks
                // sequentially below 100 connections and may run in parallel above that.
                Thread.sleep(1000);
                
                //check overdue connections
                connections.forEach(100, (token, conn) -> {
                    boolean odue = conn.overdue();
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
