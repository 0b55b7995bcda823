/*
 * Sky themes by number (0 sunset, 3 aurora, 4 clear, 5 blood moon, 6 the picture at customFile()).
 * While on, the theme's sky picture is handed to the game's texture manager as pridevan:sky: a
 * gradient for the built-in themes, the player's picture for 6, and drawn as the sky round the camera.
 * Turned off, the picture is taken back.
 */
package net.pridevan.sky;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.pridevan.PrideVan;
import net.pridevan.cosmetics.AccessoryLayer;
import net.pridevan.module.Module;
import net.pridevan.module.Setting;

public class CustomSky extends Module {
    public static final String[] THEMES = {"Sunset", "Sunrise", "Night", "Aurora", "Clear", "Blood moon", "Custom"};
    /** Top and horizon colours of the built-in themes. */
    private static final int[][] COLORS = {{0x2B1E5C, 0xFF8A3D}, {0x6FA8E8, 0xFFD58A}, {0x03050C, 0x1B2440},
            {0x041624, 0x2EE6A6}, {0x3B7DD8, 0xB4DCFF}, {0x140000, 0x8B0A0A}};
    public static final class_2960 TEXTURE = class_2960.method_60655(PrideVan.MOD_ID, "sky");

    public final Setting.Slider theme = add(new Setting.Slider("theme", "Theme", 0, 0, 6, 1, ""));
    /** The theme's name, shown in the settings. */
    public final Setting.Action shown = add(new Setting.Action("shown", "Sky", this::name, () -> true,
            "6 = config/pridevan/sky.png", () -> { }));
    /** The theme handed to the game last, with the picture's file time for 6; null when none is. */
    private String handed;
    /** Whether the game holds the theme's picture. */
    private boolean loaded;

    public CustomSky() {
        super("sky", "Custom Sky", "Paints the sky with a theme or your own picture.", Category.VISUAL, "SKY", false);
    }

    public static Path customFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("pridevan").resolve("sky.png");
    }

    public String name() {
        return THEMES[theme.get().intValue()];
    }

    @Override
    public void onTick() {
        int t = theme.get().intValue();
        String now = t + "@" + (t == 6 ? customFile().toFile().lastModified() : 0);
        if (now.equals(handed)) return;
        handed = now;
        try (InputStream in = t == 6 ? Files.newInputStream(customFile()) : gradient(COLORS[t])) {
            mc.method_1531().method_4616(TEXTURE, new class_1043(() -> "nitro_sky", class_1011.method_4309(in)));
            loaded = true;
            PrideVan.LOG.info("Sky theme: {}", name());
        } catch (Exception e) {
            mc.method_1531().method_4615(TEXTURE);
            loaded = false;
            PrideVan.LOG.warn("No sky picture at {}: {}", customFile(), e.toString());
        }
    }

    @Override
    protected void onDisable() {
        mc.method_1531().method_4615(TEXTURE);
        handed = null;
        loaded = false;
    }

    /** Draws the theme's picture on a box round the camera, in place of the game's sky; false without one. */
    public boolean draw(class_4587 ms, class_4597 consumers) {
        if (!loaded) return false;
        AccessoryLayer.box(ms, consumers.method_23486(class_1921.method_23580(TEXTURE)), 0xF000F0, -1, -100, -100, -100, 100, 100, 100);
        return true;
    }

    /** A PNG fading from the top colour down to the horizon one. */
    private static InputStream gradient(int[] c) throws Exception {
        BufferedImage im = new BufferedImage(16, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(c[0]), 0, 255, new Color(c[1])));
        g.fillRect(0, 0, 16, 256);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return new ByteArrayInputStream(out.toByteArray());
    }
}
