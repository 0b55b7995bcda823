/*
 * The modules that change how the game plays or looks, one small class each. They work through the
 * game's own options and give the player's values back when they stop; Low Fire works through
 * FireOverlayMixin.
 */
package net.pridevan.modules;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_5498;
import net.minecraft.class_7172;
import net.pridevan.PrideVan;
import net.pridevan.module.Module;

public final class FeatureModules {
    private FeatureModules() {
    }

    /** A game setting changed for a while: put(true) sets the value and keeps the player's, put(false) gives it back. */
    public static final class Change<T> {
        private final Supplier<T> get;
        private final Consumer<T> set;
        private final T value;
        private T saved;
        private boolean on;

        public Change(Supplier<T> get, Consumer<T> set, T value) {
            this.get = get;
            this.set = set;
            this.value = value;
        }

        /** One of the game's options, looked up in the game when used. */
        public static <T> Change<T> of(Function<class_315, class_7172<T>> option, T value) {
            return new Change<>(() -> option.apply(class_310.method_1551().field_1690).method_41753(),
                    v -> option.apply(class_310.method_1551().field_1690).method_41748(v), value);
        }

        public void put(boolean want) {
            if (want == on) return;
            if (want) {
                saved = get.get();
                set.accept(value);
            } else {
                set.accept(saved);
            }
            on = want;
        }
    }

    public static class ToggleSprint extends Module {
        private final Change<Boolean> sprint = Change.of(class_315::method_42450, true);
        private final Change<Boolean> sneak = Change.of(class_315::method_42449, true);

        public ToggleSprint() {
            super("togglesprint", "Toggle Sprint", "Keeps sprinting without holding the key; the sneak toggle key holds sneak.",
                    Category.UTILITY, "RUN", true);
        }

        @Override
        public void onTick() {
            sprint.put(true);
            // each press of the sneak toggle key presses the now sticky sneak key: on, then off
            while (PrideVan.sneakToggle.method_1436()) {
                sneak.put(true);
                mc.field_1690.field_1832.method_23481(true);
            }
        }

        @Override
        protected void onDisable() {
            sprint.put(false);
            sneak.put(false);
        }
    }

    public static class Zoom extends Module {
        /** The lowest field of view the game's option takes. */
        private final Change<Integer> fov = Change.of(class_315::method_41808, 30);

        public Zoom() {
            super("zoom", "Zoom", "Hold C to zoom in.", Category.VISUAL, "ZOOM", true);
        }

        @Override
        public void onTick() {
            fov.put(PrideVan.zoomKey.method_1434());
        }

        @Override
        protected void onDisable() {
            fov.put(false);
        }
    }

    public static class Perspective extends Module {
        private final Change<class_5498> view = new Change<>(() -> mc.field_1690.method_31044(),
                v -> mc.field_1690.method_31043(v), class_5498.field_26665);

        public Perspective() {
            super("perspective", "Perspective", "Hold Left Alt to look at yourself from behind.", Category.VISUAL, "VIEW", true);
        }

        @Override
        public void onTick() {
            view.put(PrideVan.perspectiveKey.method_1434());
        }

        @Override
        protected void onDisable() {
            view.put(false);
        }
    }

    public static class Fullbright extends Module {
        /** The brightness option at its top. */
        private final Change<Double> gamma = Change.of(class_315::method_42473, 1.0);

        public Fullbright() {
            super("fullbright", "Fullbright", "See in the dark.", Category.VISUAL, "LIGHT", false);
        }

        @Override
        public void onTick() {
            gamma.put(true);
        }

        @Override
        protected void onDisable() {
            gamma.put(false);
        }
    }

    public static class NoHurtCam extends Module {
        private final Change<Double> tilt = Change.of(class_315::method_47395, 0.0);

        public NoHurtCam() {
            super("nohurtcam", "No Hurt Cam", "The camera does not shake when you are hurt.", Category.VISUAL, "HURT", false);
        }

        @Override
        public void onTick() {
            tilt.put(true);
        }

        @Override
        protected void onDisable() {
            tilt.put(false);
        }
    }

    public static class NoFireOverlay extends Module {
        public NoFireOverlay() {
            super("lowfire", "Low Fire", "Lowers the fire overlay while you burn.", Category.VISUAL, "FIRE", false);
        }
    }
}
