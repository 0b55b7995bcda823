/*
 * The player's picked cosmetics, one id per type ("none" for nothing), what can be picked, and
 * other players' picks. sync sends the own picks and the playing emote to the backend and asks
 * for those of the other players in the world and the tab list.
 */
package net.pridevan.cosmetics;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_310;
import net.minecraft.class_640;
import net.minecraft.class_742;
import net.pridevan.PrideVan;
import net.pridevan.api.NitroApi;

public final class Cosmetics {
    /** One thing that can be picked, with the colour it is drawn in. */
    public record Item(String type, String id, String name, int color) {
    }

    public static final List<String> TYPES = List.of("cape", "wings", "hat", "pet", "body");
    public static final List<Item> ITEMS = List.of(
            new Item("cape", "aurora", "Aurora", 0xE040E0B0), new Item("cape", "plasma", "Plasma", 0xE0B040FF),
            new Item("wings", "angelwings", "Angel Wings", 0xF0FFFFFF), new Item("wings", "demon", "Demon Wings", 0xF0701018),
            new Item("wings", "crystalwings", "Crystal Wings", 0xA080E0FF), new Item("hat", "crown", "Crown", 0xFFF0C030),
            new Item("pet", "wyvern", "Wyvern", 0xFF3A8A3A), new Item("pet", "bee", "Bee", 0xFFF2C522),
            new Item("body", "flamehands", "Flame Hands", 0xD0FF7A1A), new Item("body", "rocketpack", "Rocket Pack", 0xFF9098A8));
    public static String cape = "none", wings = "none", hat = "none", pet = "none", body = "none";
    /** Other players' looks by undashed uuid, as the backend last gave them. */
    private static volatile Map<String, JsonObject> others = Map.of();

    private Cosmetics() {
    }

    public static void init() {
    }

    public static List<Item> items(String type) {
        return ITEMS.stream().filter(i -> i.type.equals(type)).toList();
    }

    /** The item of an id; null for "none" or an unknown id. */
    public static Item item(String id) {
        return ITEMS.stream().filter(i -> i.id.equals(id)).findFirst().orElse(null);
    }

    public static String get(String type) {
        return switch (type) {
            case "cape" -> cape;
            case "wings" -> wings;
            case "hat" -> hat;
            case "pet" -> pet;
            default -> body;
        };
    }

    public static void set(String type, String id) {
        switch (type) {
            case "cape" -> cape = id;
            case "wings" -> wings = id;
            case "hat" -> hat = id;
            case "pet" -> pet = id;
            default -> body = id;
        }
    }

    /** The five picks, as the config keeps them. */
    public static JsonObject picks() {
        JsonObject o = new JsonObject();
        for (String t : TYPES) o.addProperty(t, get(t));
        return o;
    }

    public static void load(JsonObject o) {
        for (String t : TYPES) {
            if (o.has(t)) set(t, o.get(t).getAsString());
        }
    }

    /** What others see of the local player: the picks, and the playing emote with its start. */
    static JsonObject mine() {
        JsonObject o = picks();
        if (Emotes.playing() != null) {
            o.addProperty("emote", Emotes.playing().id);
            o.addProperty("start", Emotes.started());
        }
        return o;
    }

    /** A player's look: the local player's own, another's as synced, null when unknown. */
    public static JsonObject of(class_742 p) {
        return p == class_310.method_1551().field_1724 ? mine() : others.get(NitroApi.undash(p.method_5667()));
    }

    public static void sync() {
        if (NitroApi.base() == null) return;
        class_310 mc = class_310.method_1551();
        Set<UUID> ask = new LinkedHashSet<>();
        if (mc.field_1687 != null) for (class_742 p : mc.field_1687.method_18456()) ask.add(p.method_5667());
        if (mc.method_1562() != null) for (class_640 row : mc.method_1562().method_2880()) ask.add(row.method_2966().id());
        ask.remove(mc.method_1548().method_44717());
        JsonArray ids = new JsonArray();
        for (UUID id : ask) ids.add(NitroApi.undash(id));
        JsonObject req = new JsonObject();
        req.add("mine", mine());
        req.add("ask", ids);
        NitroApi.authed("/api/cosmetics", req).whenComplete((j, err) -> {
            if (err != null) {
                PrideVan.LOG.debug("Cosmetics sync failed: {}", err.toString());
                return;
            }
            Map<String, JsonObject> got = new HashMap<>();
            j.getAsJsonObject("others").entrySet().forEach(e -> {
                if (e.getValue() instanceof JsonObject o) got.put(e.getKey(), o);
            });
            others = got;
        });
    }
}
