/* Stand-in for the integrated server (class_1132): the world's name, its players and operators,
 * and, once opened to LAN, a real TCP port on loopback where each connection that says who it is
 * joins as a player until it closes. */
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_1132 {
    private final class_5219 properties;
    private final class_3324 players = new class_3324();
    private volatile ServerSocket lan;
    private boolean onlineMode = true;

    public class_1132(String levelName, GameProfile host) {
        properties = new class_5219(levelName);
        players.method_14571().add(new class_3222(host, null));
    }

    public class_5219 method_27728() {
        return properties;
    }

    public class_3324 method_3760() {
        return players;
    }

    public int method_3788() {
        return players.method_14571().size();
    }

    public boolean method_3860() {
        return lan != null;
    }

    public int method_3756() {
        return lan == null ? -1 : lan.getLocalPort();
    }

    public void method_3864(boolean online) {
        onlineMode = online;
    }

    public void execute(Runnable task) {
        class_310.method_1551().execute(task);
    }

    /** Opens the world to LAN on the given port; false when the port can't be had. */
    public boolean method_3763(Object gameMode, boolean cheats, int port) {
        try {
            lan = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            return false;
        }
        Thread t = new Thread(this::accept, "LAN server");
        t.setDaemon(true);
        t.start();
        return true;
    }

    private void accept() {
        while (lan != null && !lan.isClosed()) {
            try {
                Socket s = lan.accept();
                Thread t = new Thread(() -> serve(s), "LAN player");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** A connection first says "hello <uuid> <name>", then stays a player until it closes. */
    private void serve(Socket s) {
        class_3222 p = null;
        try (s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            String[] hello = in.readLine().split(" ", 3);
            p = new class_3222(new GameProfile(UUID.fromString(hello[1]), hello[2]), s);
            players.method_14571().add(p);
            s.getOutputStream().write("welcome\n".getBytes(StandardCharsets.UTF_8));
            while (in.readLine() != null) {
            }
        } catch (IOException | RuntimeException ignored) {
        } finally {
            if (p != null) players.method_14571().remove(p);
        }
    }

    public void stop() {
        try {
            if (lan != null) lan.close();
        } catch (IOException ignored) {
        }
        lan = null;
        for (class_3222 p : players.method_14571()) p.field_13987.method_52396(class_2561.method_43470("Server closed"));
    }
}
