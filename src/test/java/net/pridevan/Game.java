package net.pridevan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import net.minecraft.class_310;
import net.pridevan.host.ExampleHost;

/** The one game the tests share: the mod loaded by the example host on an empty game dir. */
public final class Game {
    public static class_310 mc;
    /** What the start logged. */
    public static String log;
    /** Config.fresh right after the start. */
    public static boolean fresh;

    private Game() {
    }

    public static synchronized class_310 start() throws Exception {
        if (mc != null) return mc;
        File dir = Files.createTempDirectory("game").toFile();
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            mc = ExampleHost.start(dir, "Steve");
        } finally {
            System.setErr(err);
        }
        log = out.toString();
        fresh = Config.fresh;
        return mc;
    }

    /** Runs the commands given, as lines fed to the example host, then the ticks they ask for. */
    public static void run(String... commands) {
        for (String c : commands) {
            if (c.startsWith("wait ")) {
                for (int i = Integer.parseInt(c.substring(5)); i > 0; i--) ExampleHost.tick(mc);
            } else {
                ExampleHost.command(mc, c);
            }
        }
        ExampleHost.frame(mc);
    }
}
