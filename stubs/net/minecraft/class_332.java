/* Stand-in for the game's 2D draw context (class_332): paints onto an AWT image. Fills, gradients,
 * text in a JDK font or a bitmap font of the resources, and textures (loaded ones as pictures, others
 * as blank squares), under a 2D matrix stack and a stack of scissor boxes. */
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.joml.Matrix3x2fStack;

public class class_332 {
    private final BufferedImage image;
    private final Graphics2D g;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(32);
    private final Deque<Shape> clips = new ArrayDeque<>();

    public class_332(BufferedImage image) {
        this.image = image;
        this.g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public int method_51421() {
        return image.getWidth();
    }

    public int method_51443() {
        return image.getHeight();
    }

    public Matrix3x2fStack method_51448() {
        return pose;
    }

    /** Sets the AWT transform from the pose; drawing after this is in GUI units. */
    private Graphics2D posed() {
        g.setTransform(new AffineTransform(pose.m00, pose.m01, pose.m10, pose.m11, pose.m20, pose.m21));
        return g;
    }

    private static Color argb(int c) {
        return new Color(c, true);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        if ((color >>> 24) == 0) return;
        Graphics2D p = posed();
        p.setColor(argb(color));
        p.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void method_25296(int x1, int y1, int x2, int y2, int top, int bottom) {
        Graphics2D p = posed();
        p.setPaint(new GradientPaint(0, y1, argb(top), 0, y2, argb(bottom)));
        p.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        return draw(font, text, x, y, color, shadow, false);
    }

    /**
     * Only the style's font and bold are read here; its colour, italic and other styles are
     * ignored, and every part keeps the colour passed in, whereas the game draws each part in its
     * own style, inherited from its parent.
     */
    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        int at = text.method_10866().font() instanceof class_11719.class_11721 f ? glyphs(f.font(), text.text(), x, y)
                : draw(font, text.text(), x, y, color, shadow, text.method_10866().bold());
        for (class_2561 part : text.method_10855()) at = method_51439(font, part, at, y, color, shadow);
        return at;
    }

    /** Draws text, its § codes turning the colour (which resets the styles), bold, italic, strikethrough
     * and underline on, and §r back to the colour and style given. */
    private int draw(class_327 font, String text, int x, int y, int color, boolean shadow, boolean bold) {
        int at = x, c = color, style = bold ? Font.BOLD : 0;
        boolean strike = false, under = false;
        String[] parts = text.split("§", -1);
        for (int i = 0; i < parts.length; i++) {
            String s = parts[i];
            if (i > 0 && !s.isEmpty()) {
                int k = "0123456789abcdefklmnor".indexOf(Character.toLowerCase(s.charAt(0)));
                if (k >= 0 && k < 16 || k == 21) {
                    c = k == 21 ? color : (color & 0xFF000000) | class_327.COLORS[k];
                    style = k == 21 && bold ? Font.BOLD : 0;
                    strike = under = false;
                }
                if (k == 17) style |= Font.BOLD;
                if (k == 18) strike = true;
                if (k == 19) under = true;
                if (k == 20) style |= Font.ITALIC;
                s = s.substring(1);
            }
            at = run(font, s, at, y, c, shadow, style, strike, under);
        }
        return at;
    }

    private int run(class_327 font, String text, int x, int y, int color, boolean shadow, int style, boolean strike, boolean under) {
        int w = font.method_1727(text) + ((style & Font.BOLD) != 0 ? text.length() : 0);
        if ((color >>> 24) == 0 || text.isEmpty()) return x + w;
        Graphics2D p = posed();
        p.setFont(font.awt.deriveFont(style & Font.ITALIC));
        int base = y + font.ascent();
        if (shadow) {
            p.setColor(argb((color & 0xFF000000) | ((color & 0xFCFCFC) >> 2)));
            p.drawString(text, x + 1, base + 1);
        }
        p.setColor(argb(color));
        p.drawString(text, x, base);
        if ((style & Font.BOLD) != 0) p.drawString(text, x + 1, base);
        if (strike) p.drawLine(x, base - 3, x + w, base - 3);
        if (under) p.drawLine(x, base + 1, x + w, base + 1);
        return x + w;
    }

    /** The resources' fonts (their providers) and glyph pictures, by path, read on first use. */
    private static final Map<String, JsonArray> FONTS = new ConcurrentHashMap<>();
    private static final Map<String, BufferedImage> GLYPH_PICTURES = new ConcurrentHashMap<>();

    /** Text in a font of the resources (assets/NS/font/PATH.json): its bitmap glyphs 8 high, its spaces
     * as wide as it gives them; characters it lacks are left out. */
    private int glyphs(class_2960 id, String text, int x, int y) {
        // Glyphs are always drawn 8 high at y, ignoring the provider's height and ascent. A
        // missing character or unreadable font is skipped, where the game draws its missing-glyph
        // box.
        try {
            JsonArray providers = FONTS.computeIfAbsent("/assets/" + id.namespace() + "/font/" + id.path() + ".json", path -> {
                try (var in = class_332.class.getResourceAsStream(path)) {
                    return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("providers");
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            for (int c : text.codePoints().toArray()) {
                glyph:
                for (JsonElement e : providers) {
                    JsonObject p = e.getAsJsonObject();
                    if (p.has("advances") && p.getAsJsonObject("advances").has(Character.toString(c))) {
                        x += p.getAsJsonObject("advances").get(Character.toString(c)).getAsInt();
                        break;
                    }
                    JsonArray rows = p.has("chars") ? p.getAsJsonArray("chars") : new JsonArray();
                    for (int r = 0; r < rows.size(); r++) {
                        List<Integer> row = rows.get(r).getAsString().codePoints().boxed().toList();
                        if (!row.contains(c)) continue;
                        String[] file = p.get("file").getAsString().split(":");
                        BufferedImage im = GLYPH_PICTURES.computeIfAbsent("/assets/" + file[0] + "/textures/" + file[1], path -> {
                            try {
                                return ImageIO.read(class_332.class.getResource(path));
                            } catch (IOException failed) {
                                throw new UncheckedIOException(failed);
                            }
                        });
                        int w = im.getWidth() / row.size(), h = im.getHeight() / rows.size(), col = row.indexOf(c);
                        posed().drawImage(im, x, y, x + 8 * w / h, y + 8, col * w, r * h, (col + 1) * w, (r + 1) * h, null);
                        x += 8 * w / h + 1;
                        break glyph;
                    }
                }
            }
        } catch (Exception e) {
            return x;
        }
        return x;
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        g.setTransform(new AffineTransform());
        Shape old = g.getClip();
        clips.push(old == null ? new Rectangle(0, 0, image.getWidth(), image.getHeight()) : old);
        posed().clip(new Rectangle(x1, y1, x2 - x1, y2 - y1));
    }

    public void method_44380() {
        g.setTransform(new AffineTransform());
        // With no scissor pushed, this stub clears the clip silently, whereas the game throws an
        // IllegalStateException on the underflow.
        g.setClip(clips.isEmpty() ? null : clips.pop());
    }

    public void method_25291(Object pipeline, class_2960 id, int x, int y, float u, float v, int w, int h,
                             int texW, int texH, int color) {
        // The pipeline and colour arguments are ignored, so no tint applies. An unknown texture
        // becomes a faint white square, where the game draws its missing-texture pattern.
        class_1043 t = class_310.method_1551().method_1531().get(id);
        Graphics2D p = posed();
        if (t == null) {
            p.setColor(argb(0x40FFFFFF));
            p.fillRect(x, y, w, h);
            return;
        }
        BufferedImage im = t.image();
        int sx = (int) (u * im.getWidth() / texW), sy = (int) (v * im.getHeight() / texH);
        p.drawImage(im, x, y, x + w, y + h, sx, sy, sx + w * im.getWidth() / texW, sy + h * im.getHeight() / texH, null);
    }
}
