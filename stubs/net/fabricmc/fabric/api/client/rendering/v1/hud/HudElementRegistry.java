/* Stand-in for the loader API's HUD registry: the elements attached, with the game element each
 * goes before. */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_2960;

public final class HudElementRegistry {
    public record Entry(class_2960 before, class_2960 id, HudElement element) {
    }

    public static final List<Entry> ELEMENTS = new CopyOnWriteArrayList<>();

    private HudElementRegistry() {
    }

    public static void attachElementBefore(class_2960 before, class_2960 id, HudElement element) {
        ELEMENTS.add(new Entry(before, id, element));
    }
}
