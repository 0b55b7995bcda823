/* Stand-in for the loader API's HUD element. */
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.class_332;

public interface HudElement {
    void render(class_332 context, float tickDelta);
}
