// Stand-in for the outside OLAP server API: the in-memory OLAP server (users, applications/cubes, variables),
// loaded once from /standin-olap.txt on the classpath.
package com.ralnetia.server.framework;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps an in-memory server that get() builds once from the classpath resource standin-olap.txt.
 * Top-level lines set the server name, users (with an optional admin flag), variables and
 * applications. A cube line, and any indented line after it, goes to that OlapCube, which is
 * finished when the next app or cube starts or when the file ends. A line that throws while
 * parsing fails the load with an IllegalStateException naming its line number. User lookups ignore
 * case, and application and cube lookups return the first case-insensitive match.
 */
public final class OlapServer {
    private static OlapServer instance;

    private String name = "localhost";
    private final Map<String, String> passwords = new LinkedHashMap<>();   // lower-case user -> password
    private final Map<String, String> userNames = new LinkedHashMap<>();   // lower-case user -> user name as written
    private final List<String> admins = new ArrayList<>();                  // lower-case
    private final Map<String, List<OlapCube>> apps = new LinkedHashMap<>();
    private final Map<String, String> variables = Collections.synchronizedMap(new LinkedHashMap<>());

    public static synchronized OlapServer get() {
        if (instance == null) {
            try (InputStream in = OlapServer.class.getResourceAsStream("/standin-olap.txt")) {
                if (in == null) {
                    throw new IllegalStateException("standin-olap.txt is not on the classpath");
                }
                OlapServer s = new OlapServer();
                s.load(new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
                instance = s;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return instance;
    }

    private void load(BufferedReader r) throws IOException {
        String app = null;
        OlapCube cube = null;
        int no = 0;
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            no++;
            if (line.isBlank() || line.strip().startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|");
            for (int i = 0; i < f.length; i++) {
                f[i] = f[i].trim();
            }
            String kw = f[0].split("\\s+", 2)[0];
            String arg = f[0].substring(kw.length()).trim();
            try {
                if (Character.isWhitespace(line.charAt(0)) && cube != null) {
                    cube.parseLine(line, f);
                } else if (kw.equals("server")) {
                    name = arg;
                } else if (kw.equals("user")) {
                    passwords.put(arg.toLowerCase(), f[1]);
                    userNames.put(arg.toLowerCase(), arg);
                    if (f.length > 2 && f[2].equals("admin")) {
                        admins.add(arg.toLowerCase());
                    }
                } else if (kw.equals("var")) {
                    variables.put(arg, f[1]);
                } else if (kw.equals("app")) {
                    finish(cube);
                    cube = null;
                    app = arg;
                    apps.put(app, new ArrayList<>());
                } else if (kw.equals("cube") && app != null) {
                    finish(cube);
                    cube = new OlapCube(app, arg);
                    apps.get(app).add(cube);
                } else if (cube != null) {
                    cube.parseLine(line, f);
                } else {
                    throw new IllegalStateException("Unknown line");
                }
            } catch (RuntimeException e) {
                throw new IllegalStateException("standin-olap.txt line " + no + ": " + e.getMessage(), e);
            }
        }
        finish(cube);
    }

    private static void finish(OlapCube cube) {
        if (cube != null) {
            cube.finish();
        }
    }

    public String getName() { return name; }


    public synchronized boolean checkPassword(String user, String password) {
        return user != null && password != null && password.equals(passwords.get(user.toLowerCase()));
    }

    public synchronized void setPassword(String user, String newPassword) {
        if (user == null || !passwords.containsKey(user.toLowerCase())) {
            throw new IllegalArgumentException("Unknown user: " + user);
        }
        passwords.put(user.toLowerCase(), newPassword);
    }

    public boolean isAdmin(String user) {
        return user != null && admins.contains(user.toLowerCase());
    }

    public synchronized String[] getUsers() {
        return userNames.values().toArray(new String[0]);
    }

    public String[] listApplications() {
        return apps.keySet().toArray(new String[0]);
    }

    public String[] listCubes(String app) {
        List<OlapCube> cubes = cubes(app);
        return cubes == null ? null : cubes.stream().map(OlapCube::getName).toArray(String[]::new);
    }

    public OlapCube getCube(String app, String cube) {
        List<OlapCube> cubes = cubes(app);
        return cubes == null || cube == null ? null
                : cubes.stream().filter(c -> c.getName().equalsIgnoreCase(cube)).findFirst().orElse(null);
    }

    private List<OlapCube> cubes(String app) {
        return app == null ? null : apps.entrySet().stream().filter(e -> e.getKey().equalsIgnoreCase(app))
                .map(Map.Entry::getValue).findFirst().orElse(null);
    }

    /** Substitution variables (live map): "app/cube/name", "app//name" (application), "//name" (server-wide). */
    public Map<String, String> getVariables() { return variables; }
}
