/* Stand-in for a player in the client's world (class_742): profile, place and view angles. */
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

public class class_742 {
    public final class_638 world;
    private final GameProfile profile;
    public double x, y = 64, z;
    private float yaw, pitch;

    public class_742(class_638 world, GameProfile profile) {
        this.world = world;
        this.profile = profile;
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

    public void method_36456(float v) {
        yaw = v;
    }

    public void method_36457(float v) {
        pitch = v;
    }
}
