/*
 * The example host: does the loader's and the game's part for the mod and no more. It reads
 * fabric.mod.json, creates the client entrypoint and calls it; it reads the mixins json and calls
 * each @Inject(at = RETURN) handler where the stand-in target returns (sponge-mixin can't apply
 * mixins without a mod launcher).
 */
package net.pridevan.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ClientModInitializer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class ExampleHost {
    private record Handler(Object mixin, Method method) {
    }

    /** Handlers by "target class name#method". */
    private static final Map<String, List<Handler>> RETURNS = new ConcurrentHashMap<>();

    private ExampleHost() {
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
            for (Class<?> target : c.getAnnotation(Mixin.class).value()) {
                for (Method m : c.getDeclaredMethods()) {
                    Inject inject = m.getAnnotation(Inject.class);
                    if (inject == null) continue;
                    m.setAccessible(true);
                    for (String method : inject.method()) {
                        RETURNS.computeIfAbsent(target.getName() + "#" + method, k -> new ArrayList<>()).add(new Handler(mixin, m));
                    }
                }
            }
        }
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
                h.method.invoke(h.mixin, full);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            value = cir.getReturnValue();
        }
        return value;
    }
}
