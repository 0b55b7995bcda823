/* Stand-in for the game's connect screen (class_412): makes a real TCP connection to the address,
 * says who the player is, and enters the world once the server welcomes it; the world is left when
 * the connection ends. */
package net.minecraft;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class class_412 extends class_437 {
    private final class_437 parent;
    private volatile String status = "Connecting to the server...";

    private class_412(class_437 parent) {
        super(class_2561.method_43470("Connecting"));
        this.parent = parent;
    }

    /**
     * The quick-play flag and cookies are ignored, and the connection speaks a line-based text
     * exchange rather than the game's protocol.
     */
    public static void method_36877(class_437 parent, class_310 mc, class_639 address, class_642 info,
                                    boolean quickPlay, Object cookies) {
        class_412 screen = new class_412(parent);
        mc.method_1507(screen);
        Thread t = new Thread(() -> screen.connect(mc, address, info), "Server connector");
        t.setDaemon(true);
        t.start();
    }

    private void connect(class_310 mc, class_639 address, class_642 info) {
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(address.method_2952(), address.method_2954()), 10000);
            s.getOutputStream().write(("hello " + mc.method_1548().method_44717() + " "
                    + mc.method_1548().method_1676() + "\n").getBytes(StandardCharsets.UTF_8));
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            s.setSoTimeout(20000);
            if (!"welcome".equals(in.readLine())) throw new java.io.IOException("No welcome");
            s.setSoTimeout(0);
            mc.execute(() -> {
                mc.joinWorld(info);
                mc.connection(s);
            });
            for (String l; (l = in.readLine()) != null; ) {
                if (l.startsWith("disconnect")) break;
            }
            mc.execute(() -> {
                if (mc.method_1558() == info) mc.method_73360(class_2561.method_43470("Disconnected"));
            });
        } catch (Exception e) {
            // A failure only changes this screen's status text; the game instead opens its
            // disconnected screen.
            status = "Failed to connect to the server: " + e.getMessage();
        }
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        super.method_25394(g, mx, my, delta);
        g.method_51433(field_22787.field_1772, status, 10, field_22790 / 2, 0xFFFFFFFF, true);
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
