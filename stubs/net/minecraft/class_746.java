/* Stand-in for the local player (class_746): whether it burns can be set. */
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    public boolean burning;

    public class_746(class_638 world, GameProfile profile) {
        super(world, profile);
    }

    public boolean method_5809() {
        return burning;
    }
}
