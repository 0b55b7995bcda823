/*
 * The modules that change how the game plays or looks, one small class each.
 */
package net.pridevan.modules;

import net.pridevan.module.Module;

public final class FeatureModules {
    private FeatureModules() {
    }

    public static class ToggleSprint extends Module {
        public ToggleSprint() {
            super("togglesprint", "Toggle Sprint", "Keeps sprinting without holding the key; the sneak toggle key holds sneak.",
                    Category.UTILITY, "RUN", true);
        }
    }

    public static class Zoom extends Module {
        public Zoom() {
            super("zoom", "Zoom", "Hold C to zoom in.", Category.VISUAL, "ZOOM", true);
        }
    }

    public static class Perspective extends Module {
        public Perspective() {
            super("perspective", "Perspective", "Hold Left Alt to look at yourself from behind.", Category.VISUAL, "VIEW", true);
        }
    }

    public static class Fullbright extends Module {
        public Fullbright() {
            super("fullbright", "Fullbright", "See in the dark.", Category.VISUAL, "LIGHT", false);
        }
    }

    public static class NoHurtCam extends Module {
        public NoHurtCam() {
            super("nohurtcam", "No Hurt Cam", "The camera does not shake when you are hurt.", Category.VISUAL, "HURT", false);
        }
    }

    public static class NoFireOverlay extends Module {
        public NoFireOverlay() {
            super("lowfire", "Low Fire", "Lowers the fire overlay while you burn.", Category.VISUAL, "FIRE", false);
        }
    }
}
