/* Stand-in for a row of the game's player list (class_640): profile, shown name and latency. */
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;
    private class_2561 displayName;
    public int latency;

    public class_640(GameProfile profile, boolean secureChat) {
        this.profile = profile;
    }

    public GameProfile method_2966() {
        return profile;
    }

    public class_2561 method_2971() {
        return displayName;
    }

    public void method_2962(class_2561 name) {
        displayName = name;
    }

    public int method_2959() {
        return latency;
    }
}
