/*
 * A module setting with an id and a label: Bool (a switch), Slider (a number between bounds in
 * steps, with a unit) and Action (a button).
 */
package net.pridevan.module;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Holds a value behind get(), with each subclass choosing how it is stored and changed. Bool wraps
 * a switch, Slider snaps and clamps every value, including the constructor's starting one, and
 * Action builds its button text from a supplier on each call and runs a Runnable when pressed.
 * Modules gather these in their settings list through Module.add.
 */
public abstract class Setting<T> {
    public final String id, label;

    protected Setting(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public abstract T get();

    public static class Bool extends Setting<Boolean> {
        private boolean value;

        public Bool(String id, String label, boolean value) {
            super(id, label);
            this.value = value;
        }

        @Override
        public Boolean get() {
            return value;
        }

        public void set(boolean v) {
            value = v;
        }

        public void toggle() {
            value = !value;
        }
    }

    public static class Slider extends Setting<Double> {
        public final double min, max, step;
        public final String unit;
        private double value;

        /**
         * The bounds and step are assigned before the set call at the end, because set reads them.
         */
        public Slider(String id, String label, double value, double min, double max, double step, String unit) {
            super(id, label);
            this.min = min;
            this.max = max;
            this.step = step;
            this.unit = unit;
            set(value);
        }

        @Override
        public Double get() {
            return value;
        }

        /** Kept between min and max, on a whole number of steps from min. */
        public void set(double v) {
            // A step of 0 or less skips snapping; for the HUD scale slider (min 0.5, step 0.05)
            // 1.23 gives 14.6 steps, rounded to 15, so 1.25, though floating-point products may be
            // slightly off.
            double s = step > 0 ? min + Math.round((v - min) / step) * step : v;
            // Clamping comes after snapping, so a value rounded past either bound lands exactly on
            // that bound.
            value = Math.max(min, Math.min(max, s));
        }
    }

    public static class Action extends Setting<String> {
        private final Supplier<String> button;
        public final BooleanSupplier busy;
        public final String note;
        private final Runnable run;

        public Action(String id, String label, Supplier<String> button, BooleanSupplier busy, String note, Runnable run) {
            super(id, label);
            this.button = button;
            this.busy = busy;
            this.note = note;
            this.run = run;
        }

        /** The button's text. */
        @Override
        public String get() {
            // Asked anew each time, so the text can change with the action's state.
            return button.get();
        }

        public void run() {
            run.run();
        }
    }
}
