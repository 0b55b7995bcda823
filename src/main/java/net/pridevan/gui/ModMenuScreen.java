/*
 * The mod menu (Right Shift): tabs for the modules by category, cosmetics and emotes. A module
 * card click switches the module, its Settings pill opens its settings: Bool rows switch, Slider
 * tracks are dragged, Action rows have a button. Each draw pass refills hits with the clickable
 * rectangles it drew; a press runs the last drawn one under the mouse.
 */
package net.pridevan.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleConsumer;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.pridevan.PrideVan;
import net.pridevan.cosmetics.Cosmetics;
import net.pridevan.cosmetics.Emotes;
import net.pridevan.friends.Friends;
import net.pridevan.module.Module;
import net.pridevan.module.ModuleManager;
import net.pridevan.module.Setting;

/**
 * Draws the menu each frame: tab pills across the top, then one of three panes. The panes are
 * modules by category with a per-module settings view, cosmetic picks beside a figure preview, or
 * emote cards with the same preview in a pose. Every draw clears hits and adds back each clickable
 * rectangle it drew, and a left press runs the last matching one with the mouse x. Switching,
 * setting and picking all call PrideVan.markDirty. The constructor reads the static openSettings
 * and openType to start on one module's settings or one cosmetics type. A press on a slider track
 * stores that track in drag, so drag events keep moving the slider until the button is released.
 */
public class ModMenuScreen extends class_437 {
    public enum Tab { MODULES, COSMETICS, EMOTES }

    private static final int CARD = 0x14FFFFFF;
    private static final int TEXT = 0xFFFFFFFF;
    private static final int FAINT = 0xFF737C8C;
    private static final int BLUE = 0xFF3B82F6;
    /** Where the content right of the category column starts. */
    private static final int LEFT = 124, TOP = 50;

    /** Set before construction to open straight onto one module's settings. */
    public static Module openSettings;
    /** Set before construction to open the cosmetics tab on one type. */
    public static String openType;

    private final class_437 parent;
    private Tab tab;
    /**
     * Module whose settings replace the cards; null shows the cards.
     */
    private Module settings;
    private Module.Category category = Module.Category.HUD;
    /** The cosmetics type shown. */
    private String type;
    private final List<Hit> hits = new ArrayList<>();
    /** The slider being dragged and its track. */
    private Setting.Slider drag;
    /**
     * Left edge and width of the dragged track, kept so slide can map mouse x between draws.
     */
    private int dragX, dragW;

    public ModMenuScreen(class_437 parent) {
        this(parent, Tab.MODULES);
    }

    public ModMenuScreen(class_437 parent, Tab tab) {
        super(class_2561.method_43470("Nitro Client"));
        this.parent = parent;
        this.tab = tab;
        // openSettings is read but not cleared here, so every menu built while it is set opens on
        // that module.
        this.settings = openSettings;
        // With no openType given, the first cosmetics type is shown.
        this.type = openType != null ? openType : Cosmetics.TYPES.get(0);
        // The category follows the opened module so its column button is lit.
        if (settings != null) category = settings.category;
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        super.method_25394(g, mx, my, delta);
        // Cleared because every button below adds its rectangle again this pass.
        hits.clear();
        UI.head(g, "NITRO CLIENT", 12, 12, 1.5f, 0xFFFFFFFF);
        UI.text(g, settings != null ? settings.name : tab.name(), 12, 32, 0xFFB6BECC);
        int x = 160;
        for (Tab t : Tab.values()) {
            // Each tab pill starts 6 pixels after the previous one's right edge, from x 160;
            // choosing a tab also leaves any open settings.
            x = pill(g, mx, my, x, 12, name(t), t == tab ? BLUE : CARD, v -> { tab = t; settings = null; }) + 6;
        }
        if (tab == Tab.COSMETICS) {
            cosmetics(g, mx, my);
            return;
        }
        if (tab == Tab.EMOTES) {
            emotes(g, mx, my);
            return;
        }
        int y = TOP;
        for (Module.Category c : Module.Category.values()) {
            boolean hov = Render2D.inside(mx, my, 12, y, 100, 20);
            Render2D.round(g, 12, y, 100, 20, 4, c == category ? BLUE : hov ? 0x26FFFFFF : CARD);
            // name would give "Hud", so HUD is spelled out.
            UI.bold(g, c == Module.Category.HUD ? "HUD" : name(c), 20, y + 6, TEXT);
            hits.add(new Hit(12, y, 100, 20, v -> { category = c; settings = null; }));
            y += 24;
        }
        if (settings != null) settings(g, mx, my);
        else modules(g, mx, my);
    }

    /** The modules of the chosen category as cards in two columns. */
    private void modules(class_332 g, int mx, int my) {
        // Two card columns with an 8-pixel gap fill the space right of LEFT, less a 12-pixel
        // margin; a width of 640 gives columns 248 wide.
        int w = (field_22789 - LEFT - 12 - 8) / 2;
        int i = 0;
        for (Module m : ModuleManager.ALL) {
            if (m.category != category) continue;
            // The i-th card of the category sits in column i % 2 and row i / 2, with rows 40
            // apart; the third card (i = 2) starts row 1 at the left.
            int x = LEFT + i % 2 * (w + 8), y = TOP + i / 2 * 40;
            i++;
            Render2D.round(g, x, y, w, 36, 5, Render2D.inside(mx, my, x, y, w, 36) ? 0x26FFFFFF : CARD);
            UI.bold(g, m.name, x + 8, y + 7, TEXT);
            // The fit width leaves 130 pixels for the pill and switch and is divided by 0.85 for
            // the smaller text.
            UI.scaled(g, UI.t(Friends.fit(m.description, (int) ((w - 130) / 0.85f))), x + 8, y + 20, 0.85f, FAINT);
            // The card is added before its Settings pill, so a click on the pill opens settings
            // and a click anywhere else on the card toggles the module.
            hits.add(new Hit(x, y, w, 36, v -> toggle(m)));
            toggleSwitch(g, x + w - 32, y + 12, m.isEnabled());
            if (!m.settings.isEmpty()) {
                int pw = UI.wb("Settings") + 12;
                pill(g, mx, my, x + w - 40 - pw, y + 11, "Settings", 0x33FFFFFF, v -> settings = m);
            }
        }
    }

    /** One module's switch and settings, a row each. */
    private void settings(class_332 g, int mx, int my) {
        // Rows are at most 420 wide.
        int w = Math.min(field_22789 - LEFT - 12, 420), x = LEFT, y = TOP;
        int bx = pill(g, mx, my, x, y + 2, "< Back", 0x33FFFFFF, v -> settings = null);
        UI.bold(g, settings.name, bx + 8, y + 5, TEXT);
        toggleSwitch(g, x + w - 32, y + 3, settings.isEnabled());
        // Only the switch itself toggles the module here, not the whole header.
        hits.add(new Hit(x + w - 32, y + 3, 24, 12, v -> toggle(settings)));
        UI.text(g, Friends.fit(settings.description, w), x, y + 20, FAINT);
        y += 36;
        for (Setting<?> s : settings.settings) {
            Render2D.round(g, x, y, w, 26, 4, CARD);
            UI.text(g, Friends.fit(s.label, w - 190), x + 7, y + 9, TEXT);
            if (s instanceof Setting.Bool b) {
                toggleSwitch(g, x + w - 32, y + 7, b.get());
                // The whole row toggles a Bool.
                hits.add(new Hit(x, y, w, 26, v -> { b.toggle(); PrideVan.markDirty(); }));
            } else if (s instanceof Setting.Slider sl) {
                int tx = x + w - 170, tw = 120;
                // Fraction of the range filled; min 0, max 10 and value 2.5 give 0.25, or 30 of
                // the 120 track pixels.
                double f = (sl.get() - sl.min) / (sl.max - sl.min);
                Render2D.round(g, tx, y + 11, tw, 4, 2, 0x40FFFFFF);
                Render2D.round(g, tx, y + 11, (int) (tw * f), 4, 2, BLUE);
                Render2D.round(g, tx + (int) (tw * f) - 4, y + 9, 8, 8, 4, TEXT);
                // Whole-number steps show no decimals, and finer steps show two.
                String val = String.format(sl.step >= 1 ? "%.0f" : "%.2f", sl.get()) + sl.unit;
                UI.text(g, val, x + w - 42, y + 9, TEXT);
                // The hit is 4 pixels wider on each side than the track, and a press both starts
                // the drag and moves the value to the press through slide.
                hits.add(new Hit(tx - 4, y, tw + 8, 26, v -> { drag = sl; dragX = tx; dragW = tw; slide(v); }));
            } else if (s instanceof Setting.Action a) {
                // busy is read when the row is drawn; a click while it was busy does nothing.
                boolean busy = a.busy.getAsBoolean();
                String text = a.get();
                int pw = UI.wb(text) + 12;
                String note = Friends.fit(a.note, w - 200 - pw);
                // The note is right-aligned to end 5 pixels before the pill.
                UI.text(g, note, x + w - 12 - pw - UI.w(note), y + 9, FAINT);
                pill(g, mx, my, x + w - 7 - pw, y + 6, text, busy ? 0x33FFFFFF : BLUE, v -> { if (!busy) a.run(); });
            }
            y += 29;
        }
    }

    /** The cosmetics types down the left, the picks of the chosen one as cards, and the preview. */
    private void cosmetics(class_332 g, int mx, int my) {
        int y = TOP;
        for (String t : Cosmetics.TYPES) {
            boolean hov = Render2D.inside(mx, my, 12, y, 100, 20);
            Render2D.round(g, 12, y, 100, 20, 4, t.equals(type) ? BLUE : hov ? 0x26FFFFFF : CARD);
            UI.bold(g, Character.toUpperCase(t.charAt(0)) + t.substring(1), 20, y + 6, TEXT);
            hits.add(new Hit(12, y, 100, 20, v -> type = t));
            y += 24;
        }
        List<Cosmetics.Item> items = new ArrayList<>();
        // A null entry stands for no pick and is shown first as None, with id "none".
        items.add(null);
        items.addAll(Cosmetics.items(type));
        for (int i = 0; i < items.size(); i++) {
            Cosmetics.Item it = items.get(i);
            String id = it == null ? "none" : it.id();
            // Picks run in three columns 118 apart, with rows 40 apart.
            int x = LEFT + i % 3 * 118;
            y = TOP + i / 3 * 40;
            boolean hov = Render2D.inside(mx, my, x, y, 110, 36);
            Render2D.round(g, x, y, 110, 36, 5, id.equals(Cosmetics.get(type)) ? BLUE : hov ? 0x26FFFFFF : CARD);
            Render2D.round(g, x + 8, y + 10, 16, 16, 3, it == null ? 0x40FFFFFF : it.color());
            UI.bold(g, it == null ? "None" : it.name(), x + 30, y + 14, TEXT);
            hits.add(new Hit(x, y, 110, 36, v -> { Cosmetics.set(type, id); PrideVan.markDirty(); }));
        }
        // The cosmetics tab always shows the standing figure.
        preview(g, null);
    }

    /** The emotes as cards; a click previews one. */
    private void emotes(class_332 g, int mx, int my) {
        for (int i = 0; i < Emotes.ALL.size(); i++) {
            Emotes.Emote e = Emotes.ALL.get(i);
            // Emotes run in four columns from the left edge.
            int x = 12 + i % 4 * 118, y = TOP + i / 4 * 40;
            boolean hov = Render2D.inside(mx, my, x, y, 110, 36);
            Render2D.round(g, x, y, 110, 36, 5, e == Emotes.preview() ? BLUE : hov ? 0x26FFFFFF : CARD);
            UI.bold(g, e.name, x + 8, y + 8, TEXT);
            // The length is divided by 20 for the label, so a length of 40 shows "2.0 s".
            UI.text(g, e.length / 20f + " s", x + 8, y + 21, FAINT);
            hits.add(new Hit(x, y, 110, 36, v -> Emotes.setPreview(e)));
        }
        UI.text(g, "In a world, hold the emote key and let go over an emote to play it.", 12, field_22790 - 20, FAINT);
        preview(g, Emotes.previewPose());
    }

    /** The player seen from behind, wearing the picks, in the pose (null: standing), 4 pixels a model pixel. */
    private void preview(class_332 g, Emotes.Pose p) {
        // The preview box is centred 80 pixels from the right edge and is 140 wide.
        int cx = field_22789 - 80;
        Render2D.round(g, cx - 70, TOP, 140, 160, 6, CARD);
        var m = g.method_51448();
        m.pushMatrix();
        m.translate(cx, TOP + 50);
        // Everything below is drawn in model pixels from a point 50 below TOP, at 4 screen pixels
        // each.
        m.scale(4, 4);
        // A body turn narrows the figure by the cosine of bodyY; 60 degrees halves its width.
        if (p != null) m.scale((float) Math.cos(Math.toRadians(p.bodyY())), 1);
        int wings = pick("wings"), cape = pick("cape"), hat = pick("hat"), pet = pick("pet"), body = pick("body");
        // Wings are drawn first, so the body and arms cover their middle.
        if (wings != 0) {
            g.method_25294(-14, -4, -1, 8, wings);
            g.method_25294(1, -4, 14, 8, wings);
        }
        limb(g, 2, 12, 0, p == null ? 0 : p.rightLegX(), 0, 0xFF2B3A67);
        limb(g, -2, 12, 0, p == null ? 0 : p.leftLegX(), 0, 0xFF2B3A67);
        g.method_25294(-4, 0, 4, 12, 0xFF2E6FD8);
        g.method_25294(-4, -8, 4, 0, 0xFFC8A07A);
        if (hat != 0) g.method_25294(-5, -10, 5, -8, hat);
        // The body pick's colour becomes the flame at each hand only when the body pick is
        // flamehands.
        boolean flames = Cosmetics.body.equals("flamehands");
        limb(g, 6, 0, p == null ? 0 : -p.rightArmZ(), p == null ? 0 : p.rightArmX(), flames ? body : 0, 0xFFC8A07A);
        limb(g, -6, 0, p == null ? 0 : -p.leftArmZ(), p == null ? 0 : p.leftArmX(), flames ? body : 0, 0xFFC8A07A);
        // Drawn after the body and arms, the cape covers them within its 10 by 16 area.
        if (cape != 0) g.method_25294(-5, 0, 5, 16, cape);
        if (Cosmetics.body.equals("rocketpack")) {
            g.method_25294(-3, 1, 3, 9, body);
            g.method_25294(-3, 9, -1, 11, body);
            g.method_25294(1, 9, 3, 11, body);
        }
        if (pet != 0) g.method_25294(8, -8, 12, -4, pet);
        m.popMatrix();
    }

    /** An arm or leg hanging from (x, y), turned sideways by roll and shortened by its forward turn, with a flame at its end. */
    private static void limb(class_332 g, int x, int y, float roll, float pitch, int flame, int color) {
        var m = g.method_51448();
        m.pushMatrix();
        m.translate(x, y);
        m.rotate((float) Math.toRadians(roll));
        // A forward turn shortens the limb by its cosine, so 90 degrees leaves it with no length.
        m.scale(1, (float) Math.cos(Math.toRadians(pitch)));
        g.method_25294(-2, 0, 2, 12, color);
        // The flame overlaps the limb's last 3 pixels and reaches 2 past its end.
        if (flame != 0) g.method_25294(-3, 9, 3, 14, flame);
        m.popMatrix();
    }

    private static int pick(String type) {
        Cosmetics.Item it = Cosmetics.item(Cosmetics.get(type));
        // 0 stands for no pick, and the preview skips drawing for 0.
        return it == null ? 0 : it.color();
    }

    private static String name(Enum<?> e) {
        // COSMETICS gives "Cosmetics".
        return e.name().charAt(0) + e.name().substring(1).toLowerCase();
    }

    private static void toggle(Module m) {
        m.setEnabled(!m.isEnabled());
        PrideVan.markDirty();
    }

    private void slide(double mx) {
        // Maps mouse x linearly onto min to max; on a 120-wide track from 0 to 10, a mouse 30 past
        // the left edge asks for 2.5. The mouse is not clamped here, so beyond either end the
        // requested value lies outside that range.
        drag.set(drag.min + (mx - dragX) / dragW * (drag.max - drag.min));
        PrideVan.markDirty();
    }

    private static void toggleSwitch(class_332 g, int x, int y, boolean on) {
        Render2D.round(g, x, y, 24, 12, 6, on ? BLUE : 0x40FFFFFF);
        // The knob moves 12 pixels to the right when the switch is on.
        Render2D.round(g, x + 2 + (on ? 12 : 0), y + 2, 8, 8, 4, TEXT);
    }

    /** A pill button from x; returns its right edge. */
    private int pill(class_332 g, int mx, int my, int x, int y, String text, int color, DoubleConsumer click) {
        int w = UI.wb(text) + 12;
        boolean hov = Render2D.inside(mx, my, x, y, w, 14);
        Render2D.round(g, x, y, w, 14, 4, hov ? Render2D.lerpColor(color, 0xFFFFFFFF, 0.15f) : color);
        UI.centerBold(g, text, x + w / 2, y + 3, TEXT);
        hits.add(new Hit(x, y, w, 14, click));
        return x + w;
    }

    @Override
    public boolean method_25402(class_11909 e, boolean doubled) {
        if (e.method_74245() != 0) return false;
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit hit = hits.get(i);
            if (Render2D.inside(e.comp_4798(), e.comp_4799(), hit.x, hit.y, hit.w, hit.h)) {
                // Passes the mouse x, which only slider hits use.
                hit.click.accept(e.comp_4798());
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25403(class_11909 e, double dx, double dy) {
        if (drag == null) return false;
        slide(e.comp_4798());
        return true;
    }

    @Override
    public boolean method_25406(class_11909 e) {
        // Release ends any slider drag but is not reported as handled.
        drag = null;
        return false;
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25421() {
        // Returning false asks the game not to pause while this menu is open.
        return false;
    }

    /** One clickable rectangle; its click gets the mouse x. */
    private record Hit(int x, int y, int w, int h, DoubleConsumer click) {
    }
}
