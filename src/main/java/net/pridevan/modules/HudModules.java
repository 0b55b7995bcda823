/*
 * The HUD modules that show one line of text, one small class each.
 */
package net.pridevan.modules;

import net.minecraft.class_332;
import net.pridevan.gui.Render2D;
import net.pridevan.module.HudModule;
import net.pridevan.module.Setting;

public final class HudModules {
    private HudModules() {
    }

    /** A HUD module that shows the line text() gives, on its background. */
    public abstract static class Line extends HudModule {
        protected Line(String id, String name, String description, String tag, boolean enabled) {
            super(id, name, description, tag, enabled, 0, 0);
        }

        protected abstract String text();

        @Override
        public void render(class_332 g, boolean preview) {
            String t = text();
            width = mc.field_1772.method_1727(t) + 8;
            height = 17;
            if (background.get()) Render2D.round(g, 0, 0, width, height, 3, 0x8C0B0E14);
            g.method_51433(mc.field_1772, t, 4, 4, textColor(), shadow.get());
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
        public Cps() {
            super("cps", "CPS", "Clicks per second.", "CPS", true);
        }

        @Override
        protected String text() {
            return "0 CPS";
        }
    }

    public static class Keystrokes extends Line {
        public Keystrokes() {
            super("keystrokes", "Keystrokes", "Shows the movement keys and mouse buttons.", "KEYS", true);
        }

        @Override
        protected String text() {
            return "WASD";
        }
    }

    public static class Coords extends Line {
        public Coords() {
            super("coords", "Coordinates", "Where you are.", "XYZ", true);
        }

        @Override
        protected String text() {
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
            return "0 ms";
        }
    }

    public static class ArmorStatus extends Line {
        public ArmorStatus() {
            super("armor", "Armor Status", "Your armour.", "ARMOR", false);
        }

        @Override
        protected String text() {
            return "Armor";
        }
    }

    public static class Potions extends Line {
        public Potions() {
            super("potions", "Potion Effects", "Your effects and their time left.", "POT", false);
        }

        @Override
        protected String text() {
            return "Effects";
        }
    }

    public static class Clock extends Line {
        public Clock() {
            super("clock", "Clock", "The time of day.", "TIME", true);
        }

        @Override
        protected String text() {
            return java.time.LocalTime.now().withNano(0).toString().substring(0, 5);
        }
    }

    public static class Speed extends Line {
        public Speed() {
            super("speed", "Speed", "How fast you move.", "SPD", false);
        }

        @Override
        protected String text() {
            return "0.0 m/s";
        }
    }

    public static class Memory extends Line {
        public Memory() {
            super("memory", "Memory", "Memory in use.", "MEM", false);
        }

        @Override
        protected String text() {
            Runtime r = Runtime.getRuntime();
            return "Mem " + (r.totalMemory() - r.freeMemory()) / 1048576 + " / " + r.maxMemory() / 1048576 + " MB";
        }
    }

    public static class ServerAddress extends Line {
        public ServerAddress() {
            super("server", "Server Address", "The server you are on.", "IP", false);
        }

        @Override
        protected String text() {
            return mc.method_1558() == null ? "Singleplayer" : mc.method_1558().field_3761;
        }
    }

    public static class DayCounter extends Line {
        public DayCounter() {
            super("day", "Day Counter", "The world's day.", "DAY", false);
        }

        @Override
        protected String text() {
            return "Day " + (mc.field_1687 == null ? 0 : mc.field_1687.method_8532() / 24000);
        }
    }

    public static class Totems extends Line {
        public Totems() {
            super("totems", "Totems", "Totems of undying you carry.", "TOTEM", false);
        }

        @Override
        protected String text() {
            return "0 Totems";
        }
    }

    public static class FriendsList extends Line {
        public final Setting.Bool popups = add(new Setting.Bool("popups", "Pop-ups when friends come online or write", true));

        public FriendsList() {
            super("friends", "Friends List", "Your online Nitro friends.", "FRND", false);
        }

        @Override
        protected String text() {
            return net.pridevan.friends.Friends.friends().stream().filter(f -> f.online()).count() + " friends online";
        }
    }
}
