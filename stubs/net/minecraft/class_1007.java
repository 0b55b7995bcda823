/* Stand-in for the game's player renderer (class_1007): its model and its feature layers. A player
 * is drawn in the game's order: the model's angles set for it, the model (not rasterised: the angles
 * its parts are drawn at are kept, by player), then the feature layers. */
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_1007<T> implements class_3883 {
    public final List<class_3887> layers = new ArrayList<>();
    /** The angles (x, y, z in radians) of head, body, right and left arm, right and left leg, as each
     * player's model was drawn in the last frame. */
    public final Map<class_742, float[]> drawn = new LinkedHashMap<>();
    private final class_591 model = new class_591();

    @Override
    public class_591 method_4038() {
        return model;
    }

    public void render(class_742 player, class_4587 matrices, class_4597 consumers, int light, float tickDelta) {
        float age = player.method_37908().method_8532() + tickDelta;
        model.method_2819(player, 0, 0, age, 0, player.method_36455());
        float[] a = new float[18];
        class_630[] parts = {model.field_3398, model.field_3391, model.field_3401, model.field_27433, model.field_3392, model.field_3397};
        for (int i = 0; i < parts.length; i++) {
            a[3 * i] = parts[i].field_3654;
            a[3 * i + 1] = parts[i].field_3675;
            a[3 * i + 2] = parts[i].field_3674;
        }
        drawn.put(player, a);
        for (class_3887 layer : layers) layer.method_4199(matrices, consumers, light, player, 0, 0, tickDelta, age, 0, player.method_36455());
    }
}
