// Stand-in for the outside OLAP server API: the OLAP agent's TCP listener (a separate program), which CAPIProxy tunnels to.
package com.ralnetia.server.framework;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.essbase.security.utils.SystemUtils;

/**
 * Listens on localhost on the port of its first argument, else the AGENTPORT of ${RALNETIA_CONFIG_PATH}/ralnetia.cfg,
 * else 1423.
 * Messages both ways are frames: the byte 0xAA, the payload length in 12 bits (low nibble of the second byte, then
 * the third byte), then the payload, UTF-8 text. Each request frame gets one answer frame, computed over the
 * stand-in server's data:
 *   LOGIN user password -> "OK user" or "ERR ..."     APPS -> "OK app ..."     CUBES app -> "OK cube ..."
 *   ECHO text -> "OK text"                           anything else -> "ERR Unknown command ..."
 * A frame that does not start with 0xAA ends the connection.
 */
public final class StandInAgent implements AutoCloseable {
    private static final int FRAME_MARK = 0xAA;
    private static final int MAX_PAYLOAD = 0xFFF;

    private final ServerSocket listener;

    private StandInAgent(ServerSocket listener) {
        this.listener = listener;
    }

    public static void main(String[] args) throws Exception {
        String port = args.length > 0 ? args[0] : portFromConfig();
        StandInAgent agent = start(Integer.parseInt(port != null ? port : "1423"));
        System.out.println("Stand-in OLAP agent listening on localhost:" + agent.getPort());
        Thread.currentThread().join();
    }

    /** Starts listening (port 0: any free port) and serves each connection on its own thread. */
    public static StandInAgent start(int port) throws IOException {
        StandInAgent agent = new StandInAgent(new ServerSocket(port, 50, InetAddress.getByName("localhost")));
        Thread t = new Thread(agent::acceptLoop, "stand-in-agent");
        t.setDaemon(true);
        t.start();
        return agent;
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        listener.close();
    }

    /** The last AGENTPORT line of ${RALNETIA_CONFIG_PATH}/ralnetia.cfg, or null. */
    static String portFromConfig() throws Exception {
        String dir = SystemUtils.findExternalPropertyStatic("RALNETIA_CONFIG_PATH");
        Path cfg = dir == null ? null : Path.of(dir, "ralnetia.cfg");
        if (cfg == null || !Files.isRegularFile(cfg)) return null;
        String port = null;
        for (String line : Files.readAllLines(cfg, StandardCharsets.UTF_8)) {
            if (line.trim().startsWith("AGENTPORT")) port = line.trim().substring("AGENTPORT".length()).trim();
        }
        return port == null || port.isEmpty() ? null : port;
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket s = listener.accept();
                Thread t = new Thread(() -> serve(s), "stand-in-agent-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket s) {
        try (s; DataInputStream in = new DataInputStream(s.getInputStream()); OutputStream out = s.getOutputStream()) {
            while (true) {
                int mark = in.read();
                if (mark != FRAME_MARK) return; // end of stream or not a frame
                int len = ((in.readUnsignedByte() & 0x0F) << 8) | in.readUnsignedByte();
                byte[] payload = new byte[len];
                in.readFully(payload);
                out.write(frame(answer(new String(payload, StandardCharsets.UTF_8))));
                out.flush();
            }
        } catch (EOFException e) {
            // the peer closed inside a frame
        } catch (IOException e) {
            // connection dropped
        }
    }

    /** One frame around the UTF-8 bytes of text (at most MAX_PAYLOAD bytes). */
    private static byte[] frame(String text) {
        byte[] p = text.getBytes(StandardCharsets.UTF_8);
        if (p.length > MAX_PAYLOAD) throw new IllegalArgumentException("Frame payload over " + MAX_PAYLOAD + " bytes");
        byte[] f = new byte[p.length + 3];
        f[0] = (byte) FRAME_MARK;
        f[1] = (byte) (p.length >> 8);
        f[2] = (byte) p.length;
        System.arraycopy(p, 0, f, 3, p.length);
        return f;
    }

    static String answer(String request) {
        int sp = request.indexOf(' ');
        String cmd = sp < 0 ? request : request.substring(0, sp);
        String arg = sp < 0 ? "" : request.substring(sp + 1);
        OlapServer server = OlapServer.get();
        switch (cmd.toUpperCase()) {
            case "LOGIN": {
                String[] up = arg.split(" ", 2);
                return up.length == 2 && server.checkPassword(up[0], up[1]) ? "OK " + up[0]
                        : "ERR User " + up[0] + " does not exist or password is incorrect";
            }
            case "APPS":
                return "OK " + String.join(" ", server.listApplications());
            case "CUBES": {
                String[] cubes = server.listCubes(arg.trim());
                return cubes == null ? "ERR Application " + arg.trim() + " does not exist" : "OK " + String.join(" ", cubes);
            }
            case "ECHO":
                return "OK " + arg;
            default:
                return "ERR Unknown command " + (cmd.length() > 64 ? cmd.substring(0, 64) : cmd);
        }
    }
}
