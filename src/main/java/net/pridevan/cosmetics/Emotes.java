/*
 * Emotes the player can play, the one playing and the one previewed in the menu. An emote gives
 * the player a pose for each moment of its length; then it stops by itself.
 */
package net.pridevan.cosmetics;

import java.util.List;
import java.util.function.Function;

public final class Emotes {
    public static final class Emote {
        public final String id, name;
        /** How long it plays, in ticks. */
        public final int length;
        private final Function<Float, Pose> pose;

        Emote(String id, String name, int length, Function<Float, Pose> pose) {
            this.id = id;
            this.name = name;
            this.length = length;
            this.pose = pose;
        }

        /** The pose t ticks after the start. */
        public Pose pose(float t) {
            return pose.apply(t);
        }
    }

    /** Turns in degrees: arms forward (x) and sideways (z), legs forward, the body about its height (y). */
    public record Pose(float rightArmX, float rightArmZ, float leftArmX, float leftArmZ, float rightLegX,
            float leftLegX, float bodyY) {
    }

    public static final List<Emote> ALL = List.of(
            new Emote("groove", "Groove", 80, t -> {
                float s = wave(t, 20);
                return new Pose(-40 + 30 * s, 20 * s, -40 - 30 * s, 20 * s, 15 * s, -15 * s, 10 * s);
            }),
            new Emote("floss", "Floss", 60, t -> {
                float s = wave(t, 10), c = wave(t + 2.5f, 10);
                return new Pose(20 * c, 35 * s, -20 * c, 35 * s, 0, 0, -10 * s);
            }),
            new Emote("twirl", "Twirl", 30, t -> new Pose(0, 80, 0, -80, 0, 0, t * 24)),
            new Emote("dab", "Dab", 30, t -> {
                float k = Math.min(1, t / 4);
                return new Pose(-120 * k, 60 * k, -100 * k, 40 * k, 0, 0, 0);
            }));
    private static Emote playing, preview;
    private static int age, previewAge;
    /** When the playing emote started, in ms since the epoch, so others can follow it. */
    private static long started;

    private Emotes() {
    }

    private static float wave(float t, float period) {
        return (float) Math.sin(t * 2 * Math.PI / period);
    }

    public static void init() {
    }

    public static void tick() {
        if (playing != null && ++age >= playing.length) stop();
        if (preview != null) previewAge = (previewAge + 1) % preview.length;
    }

    public static void play(Emote e) {
        playing = e;
        age = 0;
        started = System.currentTimeMillis();
    }

    public static void stop() {
        playing = null;
    }

    public static void setPreview(Emote e) {
        preview = e;
        previewAge = 0;
    }

    public static Emote playing() {
        return playing;
    }

    public static long started() {
        return started;
    }

    public static Emote preview() {
        return preview;
    }

    /** The local player's pose, delta ticks past the last tick; null while no emote plays. */
    public static Pose pose(float delta) {
        return playing == null ? null : playing.pose(age + delta);
    }

    public static Pose previewPose() {
        return preview == null ? null : preview.pose(previewAge);
    }

    /** Another player's pose from its emote id and start; null when there is none or it is over. */
    public static Pose pose(String id, long start) {
        float t = (System.currentTimeMillis() - start) / 50f;
        for (Emote e : ALL) {
            if (e.id.equals(id)) return t < e.length ? e.pose(t) : null;
        }
        return null;
    }
}
