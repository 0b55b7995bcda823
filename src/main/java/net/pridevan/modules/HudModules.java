/*
 * The HUD modules, one small class each: most show lines of text read from the game on every frame;
 * Keystrokes draws a box per key.
 */
package net.pridevan.modules;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.class_1293;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_640;
import net.minecraft.class_742;
import net.pridevan.friends.Friends;
import net.pridevan.gui.Render2D;
import net.pridevan.module.HudModule;
import net.pridevan.module.Setting;

/**
 * Holds every HUD module as a nested class. Line subclasses only supply text(); Line.render splits
 * it into rows, resizes the module to fit and draws the background and the rows. Keystrokes draws
 * its own fixed-size keys. Cps gets press times through click(), called by MouseMixin, and trims
 * them when its text is read, while Speed measures in onTick and only formats in text(). Each
 * module draws from 0,0, so moving it to its place on screen is left to the code that calls
 * render.
 */
public final class HudModules {
    private HudModules() {
    }

    /** A HUD module that shows the lines text() gives (split at newlines), on its background. */
    public abstract static class Line extends HudModule {
        protected Line(String id, String name, String description, String tag, boolean enabled) {
            // Line modules start at 0,0 as screen fractions.
            super(id, name, description, tag, enabled, 0, 0);
        }

        protected abstract String text();

        @Override
        public void render(class_332 g, boolean preview) {
            String[] lines = text().split("\n");
            // The size is worked out again every frame, so it follows the text; the width is the
            // widest row plus 4 pixels of padding on each side.
            width = 0;
            for (String t : lines) width = Math.max(width, mc.field_1772.method_1727(t) + 8);
            // Rows are 11 pixels apart with 6 pixels of padding, so two rows make the box 28 high
            // and draw at y 4 and 15.
            height = lines.length * 11 + 6;
            if (background.get()) Render2D.round(g, 0, 0, width, height, 3, 0x8C0B0E14);
            for (int i = 0; i < lines.length; i++) g.method_51433(mc.field_1772, lines[i], 4, 4 + i * 11, textColor(), shadow.get());
        }
    }

    public static class Fps extends Line {
        public Fps() {
            super("fps", "FPS", "Frames per second.", "FPS", true);
        }

        @Override
        protected String text() {
            return mc.method_47599() + " FPS";
        }
    }

    public static class Cps extends Line {
        /** When the left-button presses of the last second came. */
        private static final Deque<Long> CLICKS = new ArrayDeque<>();

        public Cps() {
            super("cps", "CPS", "Clicks per second.", "CPS", true);
        }

        /**
         * Presses more than 1000 ms old are dropped only when the text is read; presses at 0, 400
         * and 900 ms read at 1300 ms drop the first and show 2 CPS.
         */
        @Override
        protected String text() {
            while (!CLICKS.isEmpty() && System.currentTimeMillis() - CLICKS.peekFirst() > 1000) CLICKS.pollFirst();
            return CLICKS.size() + " CPS";
        }

        /** A left-button press, seen by the mouse mixin. */
        public static void click() {
            CLICKS.addLast(System.currentTimeMillis());
        }
    }

    public static class Keystrokes extends HudModule {
        public Keystrokes() {
            super("keystrokes", "Keystrokes", "Shows the movement keys and mouse buttons.", "KEYS", true, 0, 0);
        }

        /** W on top, A S D under it, the two mouse buttons, then the space bar; a held key is lit. */
        @Override
        public void render(class_332 g, boolean preview) {
            // Three 22-pixel columns with 2-pixel gaps make 70; rows of 22, 22, 18 and 12 with
            // 2-pixel gaps make 80.
            width = 70;
            height = 80;
            var o = mc.field_1690;
            key(g, o.field_1894, "W", 24, 0, 22, 22);
            key(g, o.field_1913, "A", 0, 24, 22, 22);
            key(g, o.field_1881, "S", 24, 24, 22, 22);
            key(g, o.field_1849, "D", 48, 24, 22, 22);
            key(g, o.field_1886, "LMB", 0, 48, 34, 18);
            key(g, o.field_1904, "RMB", 36, 48, 34, 18);
            key(g, o.field_1903, "Space", 0, 68, 70, 12);
        }

        private void key(class_332 g, class_304 k, String label, int x, int y, int w, int h) {
            boolean down = k.method_1434();
            // A held key is always lit, whatever the background setting says.
            if (down) Render2D.round(g, x, y, w, h, 3, 0xD0FFFFFF);
            else if (background.get()) Render2D.round(g, x, y, w, h, 3, 0x8C0B0E14);
            // The label is centred assuming glyphs 8 pixels tall, so a 22-high key puts it at y+7;
            // on a lit key it is black without a shadow.
            g.method_51433(mc.field_1772, label, x + (w - mc.field_1772.method_1727(label)) / 2, y + (h - 8) / 2,
                    down ? 0xFF000000 : textColor(), shadow.get() && !down);
        }
    }

    public static class Coords extends Line {
        public Coords() {
            super("coords", "Coordinates", "Where you are.", "XYZ", true);
        }

        @Override
        protected String text() {
            // With no player the text is just "XYZ"; %.0f rounds each coordinate to a whole
            // number.
            return mc.field_1724 == null ? "XYZ" : String.format("XYZ %.0f %.0f %.0f",
                    mc.field_1724.method_23317(), mc.field_1724.method_23318(), mc.field_1724.method_23321());
        }
    }

    public static class Ping extends Line {
        public Ping() {
            super("ping", "Ping", "Your latency to the server.", "PING", true);
        }

        @Override
        protected String text() {
            // Looks up the player's own entry by UUID; no connection or no entry shows 0 ms.
            class_640 e = mc.field_1724 == null || mc.method_1562() == null ? null
                    : mc.method_1562().method_2871(mc.field_1724.method_5667());
            return (e == null ? 0 : e.method_2959()) + " ms";
        }
    }

    public static class ArmorStatus extends Line {
        public ArmorStatus() {
            super("armor", "Armor Status", "Your armour.", "ARMOR", false);
        }

        @Override
        protected String text() {
            if (mc.field_1724 == null) return "Armor";
            StringBuilder b = new StringBuilder();
            // One row for every value of the slot enum that holds an item, with empty slots
            // skipped.
            for (class_1304 slot : class_1304.values()) {
                class_1799 s = mc.field_1724.method_6118(slot);
                if (s.method_7960()) continue;
                // The newline goes in only before rows after the first; damageable items show
                // remaining/maximum, so maximum 363 with 63 damage gives 300/363, and other items
                // show a count such as x16.
                b.append(b.length() > 0 ? "\n" : "").append(s.method_7964().getString()).append(' ')
                        .append(s.method_7963() ? s.method_7936() - s.method_7919() + "/" + s.method_7936() : "x" + s.method_7947());
            }
            return b.length() == 0 ? "No armor" : b.toString();
        }
    }

    public static class Potions extends Line {
        public Potions() {
            super("potions", "Potion Effects", "Your effects and their time left.", "POT", false);
        }

        @Override
        protected String text() {
            // No player or no effects gives a single row instead of an empty string.
            if (mc.field_1724 == null || mc.field_1724.method_6026().isEmpty()) return "No effects";
            StringBuilder b = new StringBuilder();
            for (class_1293 e : mc.field_1724.method_6026()) {
                // Ticks divided by 20 give seconds: 1850 ticks is 92 s, shown as 1:32; amplifier 0
                // shows no level and amplifier 1 shows 2.
                int s = e.method_5584() / 20;
                b.append(b.length() > 0 ? "\n" : "").append(e.method_5579().comp_349().method_5560().getString())
                        .append(e.method_5578() > 0 ? " " + (e.method_5578() + 1) : "")
                        .append(String.format(" %d:%02d", s / 60, s % 60));
            }
            return b.toString();
        }
    }

    public static class Clock extends Line {
        public Clock() {
            super("clock", "Clock", "The time of day.", "TIME", true);
        }

        @Override
        protected String text() {
            // Dropping the nanoseconds leaves HH:mm or HH:mm:ss, and the first five characters are
            // always HH:mm.
            return java.time.LocalTime.now().withNano(0).toString().substring(0, 5);
        }
    }

    public static class Speed extends Line {
        private class_742 last;
        private double lastX, lastZ, speed;

        public Speed() {
            super("speed", "Speed", "How fast you move.", "SPD", false);
        }

        @Override
        protected String text() {
            return String.format("%.1f m/s", speed);
        }

        /** Horizontal blocks moved since the last tick, times 20 ticks a second. */
        @Override
        public void onTick() {
            class_742 p = mc.field_1724;
            // Speed is 0 when there is no player or the player object changed since the last tick,
            // so a jump across that change is not counted; 0.28 blocks in a tick shows 5.6 m/s,
            // and height is ignored.
            speed = p == null || p != last ? 0 : Math.hypot(p.method_23317() - lastX, p.method_23321() - lastZ) * 20;
            last = p;
            if (p != null) {
                lastX = p.method_23317();
                lastZ = p.method_23321();
            }
        }
    }

    public static class Memory extends Line {
        public Memory() {
            super("memory", "Memory", "Memory in use.", "MEM", false);
        }

        @Override
        protected String text() {
            Runtime r = Runtime.getRuntime();
            // Used and maximum heap in whole mebibytes, rounded down by integer division.
            return "Mem " + (r.totalMemory() - r.freeMemory()) / 1048576 + " / " + r.maxMemory() / 1048576 + " MB";
        }
    }

    public static class ServerAddress extends Line {
        public ServerAddress() {
            super("server", "Server Address", "The server you are on.", "IP", false);
        }

        @Override
        protected String text() {
            // No current server entry shows "Singleplayer".
            return mc.method_1558() == null ? "Singleplayer" : mc.method_1558().field_3761;
        }
    }

    public static class DayCounter extends Line {
        public DayCounter() {
            super("day", "Day Counter", "The world's day.", "DAY", false);
        }

        @Override
        protected String text() {
            // World ticks divided by 24000, the length of a game day, counted from day 0; with no
            // world it shows Day 0.
            return "Day " + (mc.field_1687 == null ? 0 : mc.field_1687.method_8532() / 24000);
        }
    }

    public static class Totems extends Line {
        public Totems() {
            super("totems", "Totems", "Totems of undying you carry.", "TOTEM", false);
        }

        @Override
        protected String text() {
            // The count of totems of undying in the player's inventory, or 0 with no player.
            return (mc.field_1724 == null ? 0 : mc.field_1724.method_31548().method_18861(class_1802.field_8288)) + " Totems";
        }
    }

    public static class FriendsList extends Line {
        public final Setting.Bool popups = add(new Setting.Bool("popups", "Pop-ups when friends come online or write", true));

        public FriendsList() {
            super("friends", "Friends List", "Your online Nitro friends.", "FRND", false);
        }

        @Override
        protected String text() {
            StringBuilder b = new StringBuilder();
            int n = 0;
            for (Friends.Friend f : Friends.friends()) {
                if (f.online()) {
                    // Each online friend's name is prefixed with a newline, so the count row comes
                    // first and each name is on its own row below it.
                    b.append('\n').append(f.name());
                    n++;
                }
            }
            // With no friends online this is a single row, "0 friends online".
            return n + " friends online" + b;
        }
    }
}
