/* Stand-in for the loader: the game and config dirs and the loaded mods' versions, set by the
 * example host. */
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The game dir is "." until setup, and the only mods are the ids given to setup, each container
 * yielding just its version string.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of(".");
    private final Map<String, String> versions = new ConcurrentHashMap<>();

    public interface Version {
        String getFriendlyString();
    }

    public interface ModMetadata {
        Version getVersion();
    }

    public interface ModContainer {
        ModMetadata getMetadata();
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public void setup(Path gameDir, Map<String, String> mods) {
        this.gameDir = gameDir;
        versions.putAll(mods);
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public Optional<ModContainer> getModContainer(String id) {
        String v = versions.get(id);
        return v == null ? Optional.empty() : Optional.of(() -> () -> () -> v);
    }
}
