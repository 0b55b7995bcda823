/*
 * The feature layer on player renderers that draws each player's picked cosmetics.
 */
package net.pridevan.cosmetics;

import net.minecraft.class_1007;
import net.minecraft.class_3887;
import net.minecraft.class_742;

public class AccessoryLayer extends class_3887 {
    private final class_1007<?> renderer;

    public AccessoryLayer(class_1007<?> renderer) {
        this.renderer = renderer;
    }

    @Override
    public void render(class_742 player, float tickDelta) {
    }
}
