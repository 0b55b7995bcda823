/* Stand-in for the loader API's ids of the game's own HUD elements. */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.class_2960;

public final class VanillaHudElements {
    public static final class_2960 PLAYER_LIST = class_2960.method_60655("minecraft", "player_list");

    private VanillaHudElements() {
    }
}
