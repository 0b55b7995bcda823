/*
 * The feature layer on player renderers that draws each player's picked cosmetics, as coloured
 * boxes on the blank cosmetics texture, turned with the body of the player's emote pose.
 * Sizes are in model pixels (1/16 block), y down, 0 at the neck, the back towards +z.
 */
package net.pridevan.cosmetics;

import com.google.gson.JsonObject;

import net.minecraft.class_1007;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_591;
import net.minecraft.class_742;

import org.joml.Quaternionf;

public class AccessoryLayer extends class_3887 {
    private static final class_1921 LAYER = class_1921.method_23580(class_2960.method_60655("pridevan", "textures/cosmetics.png"));
    /** The game's overlay texture place for no hurt or flash tint. */
    private static final int NO_OVERLAY = 10 << 16;
    /** A box's faces as corners: bit 1 picks the far x, bit 2 the far y, bit 4 the far z. */
    private static final int[][] FACES = {{0, 4, 6, 2}, {1, 3, 7, 5}, {0, 1, 5, 4}, {2, 6, 7, 3}, {0, 2, 3, 1}, {4, 5, 7, 6}};
    private final class_1007<?> renderer;

    public AccessoryLayer(class_1007<?> renderer) {
        super(renderer);
        this.renderer = renderer;
    }

    @Override
    public void method_4199(class_4587 ms, class_4597 consumers, int light, class_742 player, float limbAngle,
                            float limbDistance, float tickDelta, float age, float headYaw, float headPitch) {
        JsonObject look = Cosmetics.of(player);
        Emotes.Pose pose = pose(player, look, tickDelta);
        if (look == null) return;
        class_4588 vc = consumers.method_23486(LAYER);
        float time = player.method_37908().method_8532() + tickDelta;
        ms.method_22903();
        ms.method_22905(1 / 16f, 1 / 16f, 1 / 16f);
        if (pose != null) ms.method_22907(new Quaternionf().rotationY(rad(pose.bodyY())));
        int c = color(look, "cape");
        if (c != 0) {
            // in four strips, each a little further back, rippling
            ms.method_22903();
            ms.method_46416(0, 0, 2);
            for (int i = 0; i < 4; i++) {
                ms.method_22907(new Quaternionf().rotationX(rad(6 + 4 * (float) Math.sin(time / 3 + i))));
                box(ms, vc, light, c, -5, 0, 0, 5, 4, 1);
                ms.method_46416(0, 4, 0);
            }
            ms.method_22909();
        }
        c = color(look, "wings");
        if (c != 0) {
            for (int side = -1; side <= 1; side += 2) {
                ms.method_22903();
                ms.method_46416(side, 3, 2);
                ms.method_22907(new Quaternionf().rotationY(-side * rad(35 + 15 * (float) Math.sin(time / 4))));
                box(ms, vc, light, c, Math.min(0, side * 14), -4, 0, Math.max(0, side * 14), 8, 1);
                ms.method_22909();
            }
        }
        c = color(look, "hat");
        if (c != 0) box(ms, vc, light, c, -4.5f, -10, -4.5f, 4.5f, -8, 4.5f);
        c = color(look, "pet");
        if (c != 0) {
            float bob = 1.5f * (float) Math.sin(time / 6);
            box(ms, vc, light, c, -12, -8 + bob, -2, -8, -4 + bob, 2);
        }
        String body = look.has("body") ? look.get("body").getAsString() : "none";
        c = color(look, "body");
        if (body.equals("flamehands")) {
            class_591 m = renderer.method_4038();
            hand(ms, vc, light, c, -5, m.field_3401.field_3654, m.field_3401.field_3674);
            hand(ms, vc, light, c, 5, m.field_27433.field_3654, m.field_27433.field_3674);
        } else if (body.equals("rocketpack")) {
            box(ms, vc, light, c, -3, 1, 2, 3, 9, 5);
            box(ms, vc, light, c, -3, 9, 2.5f, -1, 11, 4.5f);
            box(ms, vc, light, c, 1, 9, 2.5f, 3, 11, 4.5f);
        }
        ms.method_22909();
    }

    /** The player's emote pose delta ticks past the last tick: the local one's playing emote, another's
     * as the backend gave it in look (Cosmetics.of); null while none plays. */
    public static Emotes.Pose pose(class_742 player, JsonObject look, float delta) {
        return player == class_310.method_1551().field_1724 ? Emotes.pose(delta)
                : look != null && look.has("emote") ? Emotes.pose(look.get("emote").getAsString(), look.get("start").getAsLong()) : null;
    }

    /** A flame round the hand of the arm whose shoulder is at x, turned as the arm is. */
    private static void hand(class_4587 ms, class_4588 vc, int light, int c, float x, float pitch, float roll) {
        ms.method_22903();
        ms.method_46416(x, 2, 0);
        ms.method_22907(new Quaternionf().rotationZYX(roll, 0, pitch));
        box(ms, vc, light, c, x < 0 ? -3.5f : -1.5f, 8, -2.5f, x < 0 ? 1.5f : 3.5f, 13, 2.5f);
        ms.method_22909();
    }

    /** The colour of the look's pick of a type, 0 for none. */
    private static int color(JsonObject look, String type) {
        Cosmetics.Item item = look.has(type) ? Cosmetics.item(look.get(type).getAsString()) : null;
        return item == null ? 0 : item.color();
    }

    public static float rad(float deg) {
        return (float) Math.toRadians(deg);
    }

    public static void box(class_4587 ms, class_4588 vc, int light, int color, float x1, float y1, float z1, float x2, float y2, float z2) {
        class_4587.class_4665 e = ms.method_23760();
        for (int f = 0; f < 6; f++) {
            float n = f % 2 == 0 ? -1 : 1;
            for (int k = 0; k < 4; k++) {
                int i = FACES[f][k];
                vc.method_56824(e, (i & 1) == 0 ? x1 : x2, (i & 2) == 0 ? y1 : y2, (i & 4) == 0 ? z1 : z2)
                        .method_39415(color).method_22913(k / 2, (k + 1) / 2 % 2).method_22922(NO_OVERLAY)
                        .method_60803(light).method_60831(e, f / 2 == 0 ? n : 0, f / 2 == 1 ? n : 0, f / 2 == 2 ? n : 0);
            }
        }
    }
}
