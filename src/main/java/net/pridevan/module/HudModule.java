/*
 * A module drawn on the HUD: its place as fractions of the screen, its size, and the background,
 * shadow, text colour and scale settings that every HUD module has.
 */
package net.pridevan.module;

import java.awt.Color;

import net.minecraft.class_332;

public abstract class HudModule extends Module {
    public final Setting.Bool background = add(new Setting.Bool("background", "Background", true));
    public final Setting.Bool shadow = add(new Setting.Bool("shadow", "Text shadow", true));
    public final Setting.Slider color = add(new Setting.Slider("color", "Text colour (0 white)", 0, 0, 360, 1, ""));
    public final Setting.Slider scale = add(new Setting.Slider("scale", "Scale", 1, 0.5, 2, 0.05, "x"));
    public int width = 60, height = 12;
    public double x, y;

    protected HudModule(String id, String name, String description, String tag, boolean enabled, double x, double y) {
        super(id, name, description, Category.HUD, tag, enabled);
        this.x = x;
        this.y = y;
    }

    /**
     * Places the module at x, y on a screen of sw by sh; a negative value counts from the right or
     * bottom edge.
     */
    public void place(int x, int y, int sw, int sh) {
        this.x = (double) (x < 0 ? sw + x : x) / sw;
        this.y = (double) (y < 0 ? sh + y : y) / sh;
    }

    public int screenX(int sw) {
        return (int) Math.round(Math.max(0, Math.min(sw - width * scale.get(), x * sw)));
    }

    public int screenY(int sh) {
        return (int) Math.round(Math.max(0, Math.min(sh - height * scale.get(), y * sh)));
    }

    public int textColor() {
        int hue = color.get().intValue();
        return hue == 0 ? 0xFFFFFFFF : 0xFF000000 | Color.HSBtoRGB(hue / 360f, 0.75f, 1f);
    }

    public boolean hidden() {
        return false;
    }

    public abstract void render(class_332 g, boolean preview);
}
