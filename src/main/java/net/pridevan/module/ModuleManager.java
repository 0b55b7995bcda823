/*
 * Holds every client module in static lists and fields. init builds the modules in a fixed order,
 * and add puts each one in ALL and HUD modules also in HUD. Some instances are also stored in
 * named fields for direct use by other code, which stay null until init runs. defaultLayout places
 * HUD modules by id, and tick calls onTick on each enabled module in registration order.
 */
package net.pridevan.module;

import java.util.ArrayList;
import java.util.List;

import net.pridevan.modules.FeatureModules;
import net.pridevan.modules.FpsBoost;
import net.pridevan.modules.HudModules;
import net.pridevan.modules.SongPlayer;
import net.pridevan.modules.TabLogo;
import net.pridevan.modules.WorldHosting;
import net.pridevan.music.Music;
import net.pridevan.sky.CustomSky;

public final class ModuleManager {
    /**
     * Order here is registration order from init, which tick follows.
     */
    public static final List<Module> ALL = new ArrayList<>();
    public static final List<HudModule> HUD = new ArrayList<>();

    public static FeatureModules.Zoom ZOOM;
    public static FeatureModules.Perspective PERSPECTIVE;
    public static FeatureModules.Fullbright FULLBRIGHT;
    public static FeatureModules.NoHurtCam NO_HURT_CAM;
    public static FeatureModules.NoFireOverlay LOW_FIRE;
    public static CustomSky SKY;
    public static FpsBoost FPS_BOOST;
    public static HudModules.FriendsList FRIENDS;
    public static TabLogo TAB_LOGO;
    public static WorldHosting WORLDS;

    private ModuleManager() {
    }

    public static void init() {
        add(new HudModules.Fps());
        add(new HudModules.Cps());
        add(new HudModules.Keystrokes());
        add(new HudModules.Coords());
        add(new FeatureModules.ToggleSprint());
        add(new HudModules.Ping());
        add(new HudModules.ArmorStatus());
        add(new HudModules.Potions());
        add(new HudModules.Clock());
        add(new HudModules.Speed());
        add(new HudModules.Memory());
        add(new HudModules.ServerAddress());
        add(new HudModules.DayCounter());
        add(new HudModules.Totems());
        FRIENDS = add(new HudModules.FriendsList());
        // SongPlayer has no named field, so when Music.allowed() is false it is simply absent from
        // ALL.
        if (Music.allowed()) {
            add(new SongPlayer());
        }
        ZOOM = add(new FeatureModules.Zoom());
        PERSPECTIVE = add(new FeatureModules.Perspective());
        FULLBRIGHT = add(new FeatureModules.Fullbright());
        NO_HURT_CAM = add(new FeatureModules.NoHurtCam());
        LOW_FIRE = add(new FeatureModules.NoFireOverlay());
        TAB_LOGO = add(new TabLogo());
        WORLDS = add(new WorldHosting());
        SKY = add(new CustomSky());
        FPS_BOOST = add(new FpsBoost());
    }

    /**
     * Returns its argument with its own type so lines such as ZOOM = add(...) keep the concrete
     * class.
     */
    private static <M extends Module> M add(M m) {
        ALL.add(m);
        if (m instanceof HudModule h) HUD.add(h);
        return m;
    }

    // Default left-hand column, then the other corners.
    public static void defaultLayout(int sw, int sh) {
        // Modules stack down the left edge: 19 px per entry, 47 after coords and 32 after potions,
        // so fps sits at 2, cps at 21 and ping at 40. Ids not found in HUD are skipped without
        // taking space.
        int y = 2;
        for (String id : new String[]{"fps", "cps", "ping", "togglesprint", "coords", "potions", "speed", "day"}) {
            HudModule m = hud(id);
            if (m != null) {
                m.place(2, y, sw, sh);
                y += "coords".equals(id) ? 45 + 2 : "potions".equals(id) ? 32 : 19;
            }
        }
        // Coordinates go to HudModule.place with the screen size, which decides how negative
        // values are read.
        place("keystrokes", 2, -92, sw, sh);
        place("clock", -44, 2, sw, sh);
        place("memory", -150, 21, sw, sh);
        place("server", sw / 2 - 40, 2, sw, sh);
        place("armor", -64, -110, sw, sh);
        place("totems", sw / 2 + 96, -26, sw, sh);
        place("friends", -110, 60, sw, sh);
    }

    private static void place(String id, int x, int y, int sw, int sh) {
        HudModule m = hud(id);
        if (m != null) m.place(x, y, sw, sh);
    }

    /**
     * Linear search of HUD by id; the first match wins and null is returned when none matches.
     */
    public static HudModule hud(String id) {
        for (HudModule m : HUD) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    public static void tick() {
        for (Module m : ALL) {
            // Disabled modules get no onTick call.
            if (m.isEnabled()) {
                m.onTick();
            }
        }
    }
}
