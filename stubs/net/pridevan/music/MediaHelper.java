/*
 * Stand-in for powershell.exe running media.ps1, that is for the system's media session: started by
 * stubs/bin/powershell.exe from this source file (JDK only). The songs the system plays are typed
 * into a file, one a line "Title | Artist | Album | seconds [| id [| picture]]" (the id may be
 * empty; the picture is an image file, relative to the song file's folder): $NITRO_MEDIA, or
 * nitro-media.txt in the temp folder. When the file changes, its first song plays from the start,
 * and each song hands over to the next at its end; after the last the session stays paused.
 * It speaks media.ps1's lines: out "S {p, t, a, l, d, on}" twice a second, "C BASE64" with the
 * picture after a new song (when it has one), or "N" with no song; in "toggle", "next", "prev",
 * "seek MS", "play ID" (the line with that id).
 */
package net.pridevan.music;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public final class MediaHelper {
    private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
    private static List<String[]> songs = List.of();
    private static int at;
    private static boolean on;
    // The position in ms as it was at the time since.
    private static long pos, since;
    // Title, artist and album of the song last reported, as media.ps1 keeps them.
    private static String last = "";

    private MediaHelper() {
    }

    static Path file() {
        String f = System.getenv("NITRO_MEDIA");
        return f != null && !f.isBlank() ? Path.of(f) : Path.of(System.getProperty("java.io.tmpdir"), "nitro-media.txt");
    }

    public static void main(String[] args) throws Exception {
        Thread in = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String l; (l = r.readLine()) != null; ) command(l.trim());
            } catch (Exception ignored) {
            }
            System.exit(0);
        });
        in.setDaemon(true);
        in.start();
        String seen = null;
        while (true) {
            String text = Files.exists(file()) ? Files.readString(file()) : "";
            synchronized (MediaHelper.class) {
                if (!text.equals(seen)) {
                    seen = text;
                    List<String[]> list = new ArrayList<>();
                    for (String l : text.split("\n")) {
                        String[] s = l.split("\\|");
                        for (int i = 0; i < s.length; i++) s[i] = s[i].trim();
                        if (s.length >= 4 && s[3].matches("\\d{1,6}")) list.add(s);
                    }
                    songs = list;
                    go(0);
                }
                report();
            }
            Thread.sleep(500);
        }
    }

    private static long now() {
        return pos + (on ? System.currentTimeMillis() - since : 0);
    }

    private static long length() {
        return Long.parseLong(songs.get(at)[3]) * 1000;
    }

    private static void go(int i) {
        at = i;
        on = !songs.isEmpty();
        move(0);
    }

    private static void move(long ms) {
        pos = ms;
        since = System.currentTimeMillis();
    }

    private static synchronized void command(String c) {
        if (songs.isEmpty()) return;
        if (c.equals("toggle")) {
            move(now());
            on = !on;
        } else if (c.equals("next") && at + 1 < songs.size()) go(at + 1);
        else if (c.equals("prev")) go(Math.max(0, at - 1));
        else if (c.matches("seek \\d{1,12}")) move(Math.min(Long.parseLong(c.substring(5)), length()));
        else if (c.startsWith("play ")) {
            for (int i = 0; i < songs.size(); i++)
                if (songs.get(i).length > 4 && songs.get(i)[4].equals(c.substring(5))) go(i);
        }
        report();
    }

    private static void report() {
        if (songs.isEmpty()) {
            OUT.println("N");
            last = "";
            return;
        }
        if (on && now() >= length()) {
            if (at + 1 < songs.size()) go(at + 1);
            else {
                move(length());
                on = false;
            }
        }
        String[] s = songs.get(at);
        OUT.println("S {\"p\":" + now() + ",\"t\":" + quote(s[0]) + ",\"a\":" + quote(s[1]) + ",\"l\":" + quote(s[2])
                + ",\"d\":" + length() + ",\"on\":" + on + "}");
        String key = s[0] + "\n" + s[1] + "\n" + s[2];
        if (!key.equals(last)) {
            last = key;
            try {
                if (s.length > 5) OUT.println("C " + Base64.getEncoder().encodeToString(Files.readAllBytes(file().resolveSibling(s[5]))));
            } catch (Exception ignored) {
            }
        }
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
