/*
 * Emotes the player can play, the one playing and the one previewed in the menu.
 */
package net.pridevan.cosmetics;

import java.util.List;

public final class Emotes {
    public static final class Emote {
        public final String id, name;

        Emote(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static final List<Emote> ALL = List.of(new Emote("groove", "Groove"), new Emote("floss", "Floss"),
            new Emote("twirl", "Twirl"), new Emote("dab", "Dab"));
    private static Emote playing, preview;

    private Emotes() {
    }

    public static void init() {
    }

    public static void tick() {
    }

    public static void play(Emote e) {
        playing = e;
    }

    public static void stop() {
        playing = null;
    }

    public static void setPreview(Emote e) {
        preview = e;
    }
}
