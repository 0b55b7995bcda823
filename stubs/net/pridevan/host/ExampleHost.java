/*
 * The example host: does the loader's and the game's part for the mod and no more. It reads
 * fabric.mod.json, creates the client entrypoint and calls it; it reads the mixins json and calls
 * each @Inject handler where the stand-in target returns, or starts for at = HEAD (sponge-mixin can't apply
 * mixins without a mod launcher), its @Shadow fields holding the target's. It opens the title screen and
 * runs the client at 20 ticks a second: commands from standard input, the end-of-tick event, then one
 * frame (in a world the sky, the players and the HUD layer; the tab list while its key is held, the
 * current screen). Start: ExampleHost GAME_DIR [--name NAME].
 */
package net.pridevan.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.mojang.authlib.GameProfile;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1007;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_318;
import net.minecraft.class_332;
import net.minecraft.class_355;
import net.minecraft.class_3675;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_4603;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_640;
import net.minecraft.class_6880;
import net.minecraft.class_742;
import net.minecraft.class_761;
import net.minecraft.class_8032;

import org.joml.Quaternionf;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class ExampleHost {
    /** A handler, and the mixin's @Shadow fields with the target's, whose values they take before it runs. */
    private record Handler(Object mixin, Method method, Map<Field, Field> shadows) {
    }

    /** Handlers by "target class name#method". */
    private static final Map<String, List<Handler>> RETURNS = new ConcurrentHashMap<>();

    /** The game version the stand-ins follow. */
    public static final String GAME_VERSION = "1.21.10";
    /** The player renderer, with the feature layers the mod registered on it. */
    public static final class_1007<class_742> PLAYER_RENDERER = new class_1007<>();
    /** The vertices each player's feature layers gave in the last frame. */
    public static final Map<class_742, class_4597.class_4598> DRAWN = new LinkedHashMap<>();
    private static final class_761 WORLD_RENDERER = new class_761();
    private static final BlockingQueue<String> COMMANDS = new LinkedBlockingQueue<>();
    private static final Map<String, Integer> GLFW_CODES = new ConcurrentHashMap<>();
    private static int waiting;

    private ExampleHost() {
    }

    public static void main(String[] args) throws Exception {
        String name = "Player";
        File dir = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--name")) name = args[++i];
            else dir = new File(args[i]);
        }
        if (dir == null) {
            System.err.println("usage: ExampleHost GAME_DIR [--name NAME]");
            System.exit(2);
        }
        class_310 mc = start(dir, name);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) COMMANDS.add(line.trim());
            } catch (Exception ignored) {
            }
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        int frames = 0;
        long second = next;
        while (mc.running) {
            tick(mc);
            frame(mc);
            frames++;
            if (System.nanoTime() - second >= 1_000_000_000L) {
                mc.fps = frames;
                frames = 0;
                second = System.nanoTime();
            }
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
        }
        for (ClientLifecycleEvents.ClientStopping h : ClientLifecycleEvents.CLIENT_STOPPING.handlers()) h.onClientStopping(mc);
        mc.method_73360(null);
        // The game's options file, here only whether the first-start screen was passed.
        File options = new File(dir, "options.txt");
        if (!mc.field_1690.field_41785 && !options.exists()) Files.writeString(options.toPath(), "onboardAccessibility:false\n");
        System.exit(0);
    }

    /** Does the loader's part on a game dir, then the game's: loads the mod and opens the first screen. */
    public static class_310 start(File dir, String name) throws Exception {
        dir.mkdirs();
        FabricLoader.getInstance().setup(dir.toPath(), Map.of("minecraft", GAME_VERSION,
                "pridevan", resource("fabric.mod.json").get("version").getAsString()));
        class_310 mc = new class_310(dir, name, 854, 480);
        // -Dnitro.os="Windows 10" gives the mod that os.name; set only once the text renderer has
        // measured a font and processes, sockets and LWJGL's platform (and its library) are set up, as the
        // code for them reads the real one.
        if (System.getProperty("nitro.os") != null) {
            Class.forName("java.lang.ProcessImpl");
            Class.forName("jdk.net.ExtendedSocketOptions");
            Class.forName("org.lwjgl.system.Library");
            ProcessBuilder.Redirect.DISCARD.file();
            System.setProperty("os.name", System.getProperty("nitro.os"));
        }
        File options = new File(dir, "options.txt");
        mc.field_1690.field_41785 = !options.exists();
        loadMod();
        // Key bindings as the game keeps them in its options file: key_NAME:key.keyboard.KEY
        for (String l : options.exists() ? Files.readAllLines(options.toPath()) : List.<String>of()) {
            int i = l.indexOf(":key.keyboard.");
            if (!l.startsWith("key_") || i < 0) continue;
            for (class_304 k : class_304.ALL) {
                if (k.method_1431().equals(l.substring(4, i))) k.field_1655 = new class_3675.class_306(code(l.substring(i + 14).replace('.', '_')));
            }
        }
        for (LivingEntityFeatureRendererRegistrationCallback h : LivingEntityFeatureRendererRegistrationCallback.EVENT.handlers()) {
            h.registerRenderers("player", PLAYER_RENDERER, PLAYER_RENDERER.layers::add, null);
        }
        mc.method_1507(mc.field_1690.field_41785 ? new class_8032() : new class_442());
        return mc;
    }

    /** One client tick: the commands due now, queued tasks, the end-of-tick event and the screen's tick. */
    public static void tick(class_310 mc) {
        while (waiting == 0 && !COMMANDS.isEmpty() && mc.running) command(mc, COMMANDS.poll());
        if (waiting > 0) waiting--;
        mc.runTasks();
        if (mc.field_1687 != null) mc.field_1687.time++;
        if (mc.field_1724 != null) mc.field_1724.effects.removeIf(e -> --e.duration <= 0);
        walk(mc);
        for (ClientTickEvents.EndTick h : ClientTickEvents.END_CLIENT_TICK.handlers()) h.onEndTick(mc);
        if (mc.field_1755 != null) mc.field_1755.method_25393();
    }

    /** The game's walking: the movement keys move the player along its yaw, faster while sprinting forward. */
    private static void walk(class_310 mc) {
        class_742 p = mc.field_1724;
        if (p == null || mc.field_1755 != null) return;
        class_315 o = mc.field_1690;
        int f = (o.field_1894.method_1434() ? 1 : 0) - (o.field_1881.method_1434() ? 1 : 0);
        int s = (o.field_1913.method_1434() ? 1 : 0) - (o.field_1849.method_1434() ? 1 : 0);
        double speed = f > 0 && o.field_1867.method_1434() ? 0.2806 : 0.2159, yaw = Math.toRadians(p.method_36454());
        p.x += (s * Math.cos(yaw) - f * Math.sin(yaw)) * speed;
        p.z += (f * Math.cos(yaw) + s * Math.sin(yaw)) * speed;
    }

    private static final class_4603 OVERLAYS = new class_4603();

    /** One frame: in a world the sky, the players, the overlays and the HUD layer, the tab list; the screen. */
    public static void frame(class_310 mc) {
        BufferedImage image = new BufferedImage(mc.width, mc.height, BufferedImage.TYPE_INT_ARGB);
        class_332 g = new class_332(image);
        g.method_25294(0, 0, mc.width, mc.height, 0xFF000000);
        if (mc.field_1687 != null) {
            WORLD_RENDERER.draw(g);
            DRAWN.clear();
            PLAYER_RENDERER.drawn.clear();
            for (class_742 p : mc.field_1687.method_18456()) {
                // As the game's player renderer: at the player, turned to its yaw, then in model space.
                class_4587 m = new class_4587();
                m.method_46416((float) p.x, (float) p.y, (float) p.z);
                m.method_22907(new Quaternionf().rotationY((float) Math.toRadians(180 - p.method_36454())));
                m.method_22905(-1, -1, 1);
                m.method_46416(0, -1.501f, 0);
                DRAWN.put(p, new class_4597.class_4598());
                PLAYER_RENDERER.render(p, m, DRAWN.get(p), 0xF000F0, 1f);
            }
            OVERLAYS.method_23067(mc, g);
            for (HudElementRegistry.Entry e : HudElementRegistry.ELEMENTS) e.element().render(g, 1f);
            if (mc.field_1690.field_1907.method_1434() && mc.method_1562() != null) {
                new class_355().method_1919(g, mc.width, mc.method_1562());
            }
        }
        if (mc.field_1755 != null) mc.field_1755.method_25394(g, (int) mc.field_1729.x, (int) mc.field_1729.y, 1f);
        mc.method_1522().image = image;
    }

    /** The GLFW code of a key or mouse button by its GLFW name, such as RIGHT_SHIFT or MOUSE_BUTTON_LEFT. */
    private static int code(String name) throws Exception {
        if (GLFW_CODES.isEmpty()) {
            // Read from the class file: loading the GLFW class would need its native library.
            ClassNode node = new ClassNode();
            try (var in = ExampleHost.class.getClassLoader().getResourceAsStream("org/lwjgl/glfw/GLFW.class")) {
                new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            }
            for (FieldNode f : node.fields) {
                if (f.value instanceof Integer v) GLFW_CODES.put(f.name, v);
            }
        }
        String n = name.toUpperCase();
        Integer code = GLFW_CODES.get(n.startsWith("MOUSE_") ? "GLFW_" + n : "GLFW_KEY_" + n);
        if (code == null) throw new IllegalArgumentException("no GLFW key " + name);
        return code;
    }

    private static void key(class_310 mc, int code, boolean down) {
        if (code < 32) {
            mc.field_1729.method_1601(0, code, down ? 1 : 0, 0);
            return;
        }
        if (down) class_3675.HELD.add(code);
        else class_3675.HELD.remove(code);
        class_437 screen = mc.field_1755;
        if (screen == null && down && code == 256 && mc.field_1687 != null) mc.method_1507(new class_433(true));
        else if (screen == null) class_304.method_1416(code, down);
        else if (down) screen.method_25404(new class_11908(code, 0, 0));
        else class_304.method_1416(code, false);
    }

    /** Runs one command line: press, hold or release KEY (or MOUSE_BUTTON_LEFT...), click X Y [BUTTON],
     * move X Y (a drag while a button is held), scroll X Y AMOUNT, type TEXT,
     * wait TICKS, shot FILE, world NAME, leave, player NAME, give SLOT ITEM [DAMAGE], effect NAME LEVEL SECONDS,
     * fire on|off, time TICKS, latency NAME MS, vertices, quit. */
    public static void command(class_310 mc, String line) {
        String[] a = line.split("\\s+", 2);
        String rest = a.length > 1 ? a[1] : "";
        String[] w = rest.split("\\s+");
        try {
            switch (a[0]) {
                case "", "#" -> { }
                case "press" -> {
                    key(mc, code(rest), true);
                    key(mc, code(rest), false);
                }
                case "hold" -> key(mc, code(rest), true);
                case "release" -> key(mc, code(rest), false);
                case "click" -> {
                    mc.field_1729.method_1600(0, Double.parseDouble(w[0]), Double.parseDouble(w[1]));
                    int b = w.length > 2 ? Integer.parseInt(w[2]) : 0;
                    mc.field_1729.method_1601(0, b, 1, 0);
                    mc.field_1729.method_1601(0, b, 0, 0);
                }
                case "move" -> mc.field_1729.method_1600(0, Double.parseDouble(w[0]), Double.parseDouble(w[1]));
                case "scroll" -> {
                    mc.field_1729.method_1600(0, Double.parseDouble(w[0]), Double.parseDouble(w[1]));
                    if (mc.field_1755 != null) mc.field_1755.method_25401(mc.field_1729.x, mc.field_1729.y, 0, Double.parseDouble(w[2]));
                }
                case "type" -> rest.codePoints().forEach(c -> {
                    if (mc.field_1755 != null) mc.field_1755.method_25400(new class_11905(c, 0));
                });
                case "wait" -> waiting = Integer.parseInt(rest);
                case "clipboard" -> mc.field_1774.method_1455(rest);
                case "shot" -> class_318.method_22690(mc.field_1697, rest, mc.method_1522(), 1,
                        t -> System.out.println(t.getString()));
                case "world" -> mc.openWorld(rest.isEmpty() ? "New World" : rest);
                case "leave" -> mc.method_73360(class_2561.method_43470("Left the world"));
                case "player" -> {
                    GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + rest).getBytes(StandardCharsets.UTF_8)), rest);
                    if (mc.method_1562() != null) mc.method_1562().add(new class_640(profile, false), true);
                    if (mc.field_1687 != null) {
                        // beside the local player, one more block to its left for each other player
                        class_742 p = new class_742(mc.field_1687, profile);
                        p.x = mc.field_1724.x + 2 * mc.field_1687.method_18456().size();
                        p.y = mc.field_1724.y;
                        p.z = mc.field_1724.z;
                        mc.field_1687.method_18456().add(p);
                    }
                }
                case "give" -> mc.field_1724.armor.put(class_1304.values()[SLOTS.indexOf(w[0])], item(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0));
                case "effect" -> mc.field_1724.effects.add(new class_1293(class_6880.method_40223(new class_1291(title(w[0]))),
                        Integer.parseInt(w[2]) * 20, Integer.parseInt(w[1]) - 1));
                case "fire" -> mc.field_1724.burning = w[0].equals("on");
                case "time" -> mc.field_1687.time = Long.parseLong(rest);
                case "latency" -> {
                    for (class_640 row : mc.method_1562().method_2880()) {
                        if (row.method_2966().name().equals(w[0])) row.latency = Integer.parseInt(w[1]);
                    }
                }
                case "vertices" -> vertices();
                case "quit" -> mc.method_1592();
                default -> System.err.println("Unknown command: " + line);
            }
        } catch (Exception e) {
            System.err.println("Command failed: " + line + ": " + e);
        }
    }

    /** The slots of give, in the order of class_1304. */
    private static final List<String> SLOTS = List.of("mainhand", "offhand", "head", "chest", "legs", "feet");
    private static final List<String> PIECES = List.of("helmet", "chestplate", "leggings", "boots");

    /** One of the item named as the game names it (diamond_helmet, totem_of_undying, elytra), having taken
     * the damage given; armour, elytra and shield wear out as in the game, other items don't. */
    private static class_1799 item(String name, int damage) {
        if (name.equals("totem_of_undying")) return new class_1799(class_1802.field_8288, 1);
        String[] w = name.split("_");
        int piece = PIECES.indexOf(w[w.length - 1]), material = List.of("leather", "golden", "chainmail", "iron",
                "turtle", "diamond", "netherite").indexOf(w[0]);
        int max = name.equals("elytra") ? 432 : name.equals("shield") ? 336 : piece < 0 || material < 0 ? 0
                : new int[]{11, 16, 15, 13}[piece] * new int[]{5, 7, 15, 15, 25, 33, 37}[material];
        class_1799 s = new class_1799(new class_1792(title(name), max), 1);
        s.damage = damage;
        return s;
    }

    /** diamond_helmet as Diamond Helmet. */
    private static String title(String name) {
        StringBuilder b = new StringBuilder();
        for (String w : name.split("_")) b.append(b.length() > 0 ? " " : "").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        return b.toString();
    }

    /** Prints what the last frame drew in 3D: per player and layer the vertex count and bounds, and the
     * angles (in degrees) its model's parts were drawn at. */
    private static void vertices() {
        String[] parts = {"head", "body", "right_arm", "left_arm", "right_leg", "left_leg"};
        for (var e : PLAYER_RENDERER.drawn.entrySet()) {
            String name = e.getKey().method_7334().name();
            StringBuilder b = new StringBuilder(name + " model");
            for (int i = 0; i < parts.length; i++) {
                b.append(String.format(" %s %.0f/%.0f/%.0f", parts[i], Math.toDegrees(e.getValue()[3 * i]),
                        Math.toDegrees(e.getValue()[3 * i + 1]), Math.toDegrees(e.getValue()[3 * i + 2])));
            }
            System.out.println(b);
            for (var l : DRAWN.getOrDefault(e.getKey(), new class_4597.class_4598()).drawn.entrySet()) {
                var v = l.getValue();
                System.out.printf("%s %s %s: %d vertices, x %.2f..%.2f y %.2f..%.2f z %.2f..%.2f%n", name, l.getKey().name(),
                        l.getKey().texture(), v.size(), v.stream().mapToDouble(p -> p.x).min().orElse(0), v.stream().mapToDouble(p -> p.x).max().orElse(0),
                        v.stream().mapToDouble(p -> p.y).min().orElse(0), v.stream().mapToDouble(p -> p.y).max().orElse(0),
                        v.stream().mapToDouble(p -> p.z).min().orElse(0), v.stream().mapToDouble(p -> p.z).max().orElse(0));
            }
        }
    }

    private static JsonObject resource(String name) throws Exception {
        try (var in = ExampleHost.class.getClassLoader().getResourceAsStream(name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Loads the mod as the loader does: mixins first, then the client entrypoints. */
    public static void loadMod() throws Exception {
        JsonObject mod = resource("fabric.mod.json");
        for (JsonElement m : mod.getAsJsonArray("mixins")) applyMixins(m.getAsString());
        for (JsonElement e : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(e.getAsString()).getConstructor().newInstance()).onInitializeClient();
        }
    }

    private static void applyMixins(String config) throws Exception {
        JsonObject json = resource(config);
        List<String> names = new ArrayList<>();
        for (String key : new String[]{"mixins", "client"}) {
            if (json.has(key)) json.getAsJsonArray(key).forEach(n -> names.add(n.getAsString()));
        }
        for (String name : names) {
            Class<?> c = Class.forName(json.get("package").getAsString() + "." + name);
            var ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object mixin = ctor.newInstance();
            // The mixin annotations are kept in the class file only, so they are read with ASM.
            ClassNode node = new ClassNode();
            try (var in = c.getClassLoader().getResourceAsStream(c.getName().replace('.', '/') + ".class")) {
                new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            }
            for (Object target : (List<?>) value(node.invisibleAnnotations, Mixin.class, "value")) {
                Class<?> targetClass = Class.forName(((Type) target).getClassName(), false, c.getClassLoader());
                Map<Field, Field> shadows = new LinkedHashMap<>();
                for (FieldNode f : node.fields) {
                    if (!has(f.visibleAnnotations) && !has(f.invisibleAnnotations)) continue;
                    Field own = c.getDeclaredField(f.name);
                    own.setAccessible(true);
                    shadows.put(own, targetClass.getField(f.name));
                }
                for (MethodNode mn : node.methods) {
                    List<?> methods = (List<?>) value(mn.visibleAnnotations, Inject.class, "method");
                    if (methods == null) continue;
                    List<?> at = (List<?>) value(mn.visibleAnnotations, Inject.class, "at");
                    String head = at != null && "HEAD".equals(((AnnotationNode) at.get(0)).values.get(1)) ? "@HEAD" : "";
                    Method m = null;
                    for (Method d : c.getDeclaredMethods()) {
                        if (d.getName().equals(mn.name) && Type.getMethodDescriptor(d).equals(mn.desc)) m = d;
                    }
                    m.setAccessible(true);
                    for (Object method : methods) {
                        RETURNS.computeIfAbsent(((Type) target).getClassName() + "#" + method + head, k -> new ArrayList<>())
                                .add(new Handler(mixin, m, shadows));
                    }
                }
            }
        }
    }

    private static boolean has(List<AnnotationNode> annotations) {
        return annotations != null && annotations.stream().anyMatch(a -> a.desc.equals(Type.getDescriptor(Shadow.class)));
    }

    private static Object value(List<AnnotationNode> annotations, Class<?> type, String key) {
        if (annotations == null) return null;
        for (AnnotationNode a : annotations) {
            if (!a.desc.equals(Type.getDescriptor(type))) continue;
            for (int i = 0; i < a.values.size(); i += 2) {
                if (a.values.get(i).equals(key)) return a.values.get(i + 1);
            }
        }
        return null;
    }

    /** Called by a stand-in method as it starts: runs the handlers injected at its head. */
    public static void heading(Object target, String method, Object... args) {
        returning(target, method + "@HEAD", null, args);
    }

    /** Called by a stand-in method as it returns: runs the handlers injected there. */
    @SuppressWarnings("unchecked")
    public static <R> R returning(Object target, String method, R value, Object... args) {
        List<Handler> hs = RETURNS.get(target.getClass().getName() + "#" + method);
        if (hs == null) return value;
        for (Handler h : hs) {
            CallbackInfoReturnable<R> cir = new CallbackInfoReturnable<>(method, true, value);
            Object[] full = new Object[args.length + 1];
            System.arraycopy(args, 0, full, 0, args.length);
            full[args.length] = cir;
            try {
                for (var s : h.shadows.entrySet()) s.getKey().set(h.mixin, s.getValue().get(target));
                h.method.invoke(h.mixin, full);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            value = cir.getReturnValue();
        }
        return value;
    }
}
