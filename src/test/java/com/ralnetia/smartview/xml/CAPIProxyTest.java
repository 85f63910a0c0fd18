/*
 * Checks the /CAPIProxy endpoint as a tunnel to a StandInAgent running in the same JVM. The agent
 * and a ralnetia.cfg naming its port are set up once before both tests, and the config directory
 * is handed over through the RALNETIA_CONFIG_PATH system property. Each test opens a session with
 * PUT, whose body is the token, then sends that token in the CapiRequest header of every later
 * POST, GET and DELETE. Requests and expected answers are byte strings built with frame() and
 * concat(), and every HTTP exchange goes through call().
 */
package com.ralnetia.smartview.xml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnetia.server.framework.StandInAgent;
import com.ralnetia.smartview.WebAppServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import net.jpountz.lz4.LZ4FrameInputStream;
import net.jpountz.lz4.LZ4FrameOutputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The tunnel to the agent: PUT opens, POST/GET carry frames both ways (plain and LZ4), DELETE closes. */
class CAPIProxyTest {
    /**
     * Shared by both tests: started once in startAgent and closed once in stopAgent.
     */
    private static StandInAgent agent;

    @BeforeAll
    static void startAgent() throws Exception {
        // The agent is a separate program; here it runs in-process on a free port that ralnetia.cfg names.
        agent = StandInAgent.start(0);
        Path dir = Files.createTempDirectory("ralnetiacfg");
        // The port is only known after start, so the file is written afterwards; the first
        // AGENTPORT line names port 1, and only the second names the port the agent got.
        Files.writeString(dir.resolve("ralnetia.cfg"), "AGENTPORT 1\nAGENTPORT " + agent.getPort() + "\n");
        System.setProperty("RALNETIA_CONFIG_PATH", dir.toString());
    }

    @AfterAll
    static void stopAgent() throws Exception {
        agent.close();
    }

    @Test
    void framesGoThroughAndComeBackAsTheAgentAnswers() throws Exception {
        // PUT with no CapiRequest and no body opens a session; TenantName differs per test so each
        // gets its own token.
        Answer open = call("PUT", Map.of("TenantName", "t1"), null);
        String token = new String(open.body, StandardCharsets.UTF_8);
        assertTrue(token.startsWith("CAPI-HTTP-TOKEN-"), token);

        // POST sends a frame and reads the answer frame in the same call.
        Answer login = call("POST", Map.of("CapiRequest", token, "CapiBufferSize", "11"), frame("LOGIN user1 password1"));
        assertEquals(token, login.headers.get("CapiRequest"));
        // CapiBufferSize 11 is exactly the size of the expected answer: "OK user1" is 8 bytes plus
        // the 3-byte frame header.
        assertArrayEquals(frame("OK user1"), login.body);

        // POST only sends (no buffer size); GET then reads what the agent answered.
        assertEquals(0, call("POST", Map.of("CapiRequest", token), concat(frame("APPS"), frame("CUBES Nowhere"))).body.length);
        byte[] both = concat(frame("OK Sample"), frame("ERR Application Nowhere does not exist"));
        // both.length is 53 bytes: "OK Sample" gives 9 + 3 = 12, and the 38-byte ERR text gives
        // 41. GET collects both answers to the two frames sent earlier.
        assertArrayEquals(both, call("GET", Map.of("CapiRequest", token, "CapiBufferSize", "" + both.length), null).body);

        assertEquals(200, call("DELETE", Map.of("CapiRequest", token), null).status);
        // After DELETE the token is no longer accepted; the proxy signals this with status 255,
        // which is below 400, so call() reads the normal input stream.
        assertEquals(255, call("GET", Map.of("CapiRequest", token, "CapiBufferSize", "3"), null).status);
    }

    @Test
    void largeTransfersAreLz4CompressedBothWays() throws Exception {
        String token = new String(call("PUT", Map.of("TenantName", "t2"), null).body, StandardCharsets.UTF_8);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        for (int i = 0; i < 10; i++) {
            // "part i " is 7 characters for i from 0 to 9, so 600 repeats give 4200, cut to 4000.
            // Each ECHO frame then holds 4005 bytes, which still fits the 12-bit length (at most
            // 4095).
            String text = ("part " + i + " ").repeat(600).substring(0, 4000);
            plain.write(frame("ECHO " + text));
            // Each expected frame is 4000 + 3 + 3 = 4006 bytes, so the ten make 40060, while the
            // ten sent frames make 40080.
            expected.write(frame("OK " + text));
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        // Closing the LZ4 stream in try-with-resources finishes the frame, so packed is complete
        // only after this block.
        try (OutputStream z = new LZ4FrameOutputStream(packed)) {
            z.write(plain.toByteArray());
        }
        // CompressionSize announces the unpacked request size (40080); CapiBufferSize asks for the
        // unpacked answer size (40060).
        Answer a = call("POST", Map.of("CapiRequest", token, "CompressionSize", "" + plain.size(),
                "CapiBufferSize", "" + expected.size()), packed.toByteArray());
        assertEquals("" + expected.size(), a.headers.get("CompressionSize"));
        // The text is highly repetitive, so the packed answer must be under a quarter of 40060,
        // that is 15015 bytes.
        assertTrue(a.body.length < expected.size() / 4, "compressed: " + a.body.length);
        // The answer is one LZ4 block without an end mark: read exactly the announced size.
        byte[] unpacked = new byte[expected.size()];
        new DataInputStream(new LZ4FrameInputStream(new ByteArrayInputStream(a.body))).readFully(unpacked);
        assertArrayEquals(expected.toByteArray(), unpacked);
        // Closes the session; the status is not checked here.
        call("DELETE", Map.of("CapiRequest", token), null);
    }

    /** One frame of the stand-in agent's protocol: 0xAA, a 12-bit length, the UTF-8 text. */
    private static byte[] frame(String text) {
        byte[] p = text.getBytes(StandardCharsets.UTF_8);
        byte[] f = new byte[p.length + 3];
        f[0] = (byte) 0xAA;
        // f[1] takes bits 8 and up of the length and f[2] the low 8 bits; for 4005 bytes that is
        // 0x0F and 0xA5.
        f[1] = (byte) (p.length >> 8);
        f[2] = (byte) p.length;
        System.arraycopy(p, 0, f, 3, p.length);
        return f;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        // copyOf fills the tail with zeros, which the next line overwrites with b.
        byte[] c = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /**
     * headers holds only the first value of each response header.
     */
    private record Answer(int status, Map<String, String> headers, byte[] body) {
    }

    private static Answer call(String method, Map<String, String> headers, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(WebAppServer.url() + "/CAPIProxy").openConnection();
        c.setRequestMethod(method);
        // Sent on every call; the caller's headers are applied afterwards, and setRequestProperty
        // replaces a header of the same name.
        c.setRequestProperty("ApplicationName", "Sample");
        headers.forEach(c::setRequestProperty);
        if (body != null) {
            // Only set when there is a body: HttpURLConnection turns a GET into a POST once output
            // is enabled.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        // The request is sent here, after any body has been written and closed.
        int status = c.getResponseCode();
        // For status 400 and up getInputStream throws, so the error stream is read instead; it may
        // be null, which the next line turns into an empty body.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        byte[] bytes = in == null ? new byte[0] : in.readAllBytes();
        Map<String, String> h = new java.util.HashMap<>();
        // getHeaderFields maps the status line under a null key, which is skipped.
        c.getHeaderFields().forEach((k, v) -> { if (k != null) h.put(k, v.get(0)); });
        return new Answer(status, h, bytes);
    }
}
