/* Stand-in for a player in the client's world (class_742): profile, place, view angles, what it holds
 * and wears, inventory and status effects (public, so a host can set them). */
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class class_742 {
    private final class_638 world;
    private final GameProfile profile;
    public double x, y = 64, z;
    private float yaw, pitch;
    public final Map<class_1304, class_1799> armor = new EnumMap<>(class_1304.class);
    public final class_1661 inventory = new class_1661(armor);
    public final List<class_1293> effects = new ArrayList<>();

    public class_742(class_638 world, GameProfile profile) {
        this.world = world;
        this.profile = profile;
    }

    public class_638 method_37908() {
        return world;
    }

    public UUID method_5667() {
        return profile.id();
    }

    public GameProfile method_7334() {
        return profile;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(profile.name());
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    /**
     * This stub keeps any float, NaN and infinities included; the game's entity discards a yaw or
     * pitch that is not finite.
     */
    public void method_36456(float v) {
        yaw = v;
    }

    public void method_36457(float v) {
        pitch = v;
    }

    public class_1799 method_6118(class_1304 slot) {
        return armor.getOrDefault(slot, class_1799.field_8037);
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public Collection<class_1293> method_6026() {
        return effects;
    }
}
