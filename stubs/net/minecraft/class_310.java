/* Stand-in for the game client (class_310): what the mod reads of it (screen, player, world,
 * options, text renderer, game dir, session, server, frame, textures, window) and the plain acts it
 * asks of it (set a screen, run a task on the client thread, make a world, leave a world, stop). The example host
 * drives it; nothing is rendered in 3D. */
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public class class_310 {
    private static class_310 instance;

    public class_437 field_1755;
    public class_746 field_1724;
    public class_638 field_1687;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    public final class_309 field_1774 = new class_309();
    public final class_312 field_1729 = new class_312(this);
    public final File field_1697;
    public final int width, height;
    /** Frames drawn in the last second, kept by the host. */
    public int fps;
    public volatile boolean running = true;

    private final class_320 session;
    private final class_276 frame;
    private final class_1060 textures = new class_1060();
    private final class_1041 window;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private class_1132 server;
    private class_634 network;
    private class_642 serverEntry;

    public class_310(File gameDir, String name, int width, int height) {
        instance = this;
        field_1697 = gameDir;
        this.width = width;
        this.height = height;
        window = new class_1041(width, height);
        frame = new class_276(width, height);
        session = new class_320(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    public static class_310 method_1551() {
        return instance;
    }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        if (screen == null && field_1687 == null) screen = new class_442();
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, width, height);
            for (ScreenEvents.AfterInit h : ScreenEvents.AFTER_INIT.handlers()) h.afterInit(this, screen, width, height);
        }
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the tasks queued by execute, on the client thread. */
    public void runTasks() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
    }

    public class_634 method_1562() {
        return network;
    }

    public class_320 method_1548() {
        return session;
    }

    public boolean method_1496() {
        return server != null;
    }

    public class_1132 method_1576() {
        return server;
    }

    public class_642 method_1558() {
        return serverEntry;
    }

    public Object method_18506() {
        return null;
    }

    public boolean method_1569() {
        return true;
    }

    public int method_47599() {
        return fps;
    }

    public void method_1592() {
        running = false;
    }

    public class_276 method_1522() {
        return frame;
    }

    public class_1060 method_1531() {
        return textures;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_7196 method_41735() {
        return new class_7196(this);
    }

    /** Stand-in for the game's world creation: starts an integrated server and enters its world. */
    public void openWorld(String name) {
        method_73360(null);
        server = new class_1132(name, profile());
        enter(null);
    }

    /** Enters a world that a connect screen reached on another game. */
    public void joinWorld(class_642 entry) {
        serverEntry = entry;
        enter(entry);
    }

    private void enter(class_642 entry) {
        field_1687 = new class_638();
        field_1724 = new class_746(field_1687, profile());
        field_1687.method_18456().add(field_1724);
        network = new class_634();
        network.add(new class_640(profile(), false), true);
        serverEntry = entry;
        method_1507(null);
    }

    private GameProfile profile() {
        return new GameProfile(session.method_44717(), session.method_1676());
    }

    /** Leaves the world: the integrated server stops, and the title screen opens. */
    public void method_73360(class_2561 reason) {
        if (server != null) server.stop();
        if (network != null) network.close();
        server = null;
        network = null;
        serverEntry = null;
        field_1687 = null;
        field_1724 = null;
        if (reason != null) method_1507(new class_442());
    }

    /** The socket of a world joined on another game, closed when it is left. */
    public void connection(Socket s) {
        network.connection = s;
    }
}
