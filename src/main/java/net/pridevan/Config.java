/*
 * Saves and loads the modules as JSON in the loader's config dir: each module's on/off state, its
 * settings and, for HUD modules, its place; and the picked cosmetics. fresh is true when there was
 * no file to load, or one that could not be read.
 */
package net.pridevan;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.pridevan.cosmetics.Cosmetics;
import net.pridevan.module.HudModule;
import net.pridevan.module.Module;
import net.pridevan.module.ModuleManager;
import net.pridevan.module.Setting;

/**
 * load reads one JSON object keyed by module id, plus a "cosmetics" entry, and pushes its values
 * into the live modules, their settings and Cosmetics; save builds the same shape back from them
 * and rewrites the whole file. fresh links the two: load raises it before reading, and the first
 * save after a fresh load lays out the HUD before writing, then lowers it. Both methods catch
 * every exception and only log a warning.
 */
public final class Config {
    public static boolean fresh;

    private Config() {
    }

    public static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve(PrideVan.MOD_ID + ".json");
    }

    public static void load() {
        Path f = file();
        // Set before the existence check, so a missing file and a parse failure both leave it
        // true; only a parsed top-level object clears it.
        fresh = true;
        if (!Files.exists(f)) return;
        try {
            JsonObject all = JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject();
            fresh = false;
            for (Module m : ModuleManager.ALL) {
                // Entries that are missing or not objects are skipped, so such modules keep their
                // current values.
                if (all.get(m.id) instanceof JsonObject o) load(m, o);
            }
            if (all.get("cosmetics") instanceof JsonObject o) Cosmetics.load(o);
        } catch (Exception e) {
            PrideVan.LOG.warn("Config could not be read: {}", e.toString());
        }
    }

    private static void load(Module m, JsonObject o) {
        if (o.has("enabled")) m.setEnabled(o.get("enabled").getAsBoolean());
        // The place is taken only when both x and y are present; one alone is ignored.
        if (m instanceof HudModule h && o.has("x") && o.has("y")) {
            h.x = o.get("x").getAsDouble();
            h.y = o.get("y").getAsDouble();
        }
        for (Setting<?> s : m.settings) {
            JsonElement v = o.get(s.id);
            if (v == null) continue;
            // Settings of other kinds are skipped here and in save alike.
            if (s instanceof Setting.Bool b) b.set(v.getAsBoolean());
            else if (s instanceof Setting.Slider sl) sl.set(v.getAsDouble());
        }
    }

    public static void save() {
        // Saved before the HUD's first frame: the HUD places are laid out first, on the window's scaled size.
        if (fresh) {
            class_1041 w = class_310.method_1551().method_22683();
            ModuleManager.defaultLayout(w.method_4486(), w.method_4502());
            // Cleared so the default layout runs only once, and later saves keep places the player
            // has moved.
            fresh = false;
        }
        JsonObject all = new JsonObject();
        for (Module m : ModuleManager.ALL) {
            JsonObject o = new JsonObject();
            o.addProperty("enabled", m.isEnabled());
            if (m instanceof HudModule h) {
                o.addProperty("x", h.x);
                o.addProperty("y", h.y);
            }
            for (Setting<?> s : m.settings) {
                if (s instanceof Setting.Bool b) o.addProperty(s.id, b.get());
                else if (s instanceof Setting.Slider sl) o.addProperty(s.id, sl.get());
            }
            all.add(m.id, o);
        }
        all.add("cosmetics", Cosmetics.picks());
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), new GsonBuilder().setPrettyPrinting().create().toJson(all), StandardCharsets.UTF_8);
        } catch (Exception e) {
            PrideVan.LOG.warn("Config could not be saved: {}", e.toString());
        }
    }
}
