/* Stand-in for a player on the integrated server (class_3222). */
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.net.Socket;
import java.util.UUID;

public class class_3222 {
    private final GameProfile profile;
    public final class_3244 field_13987;

    public class_3222(GameProfile profile, Socket socket) {
        this.profile = profile;
        // Built here from the socket; in the game the connection handler assigns itself to the
        // player later.
        this.field_13987 = new class_3244(socket);
    }

    public UUID method_5667() {
        return profile.id();
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(profile.name());
    }
}
