/*
 * Keeps nitro-status.txt in the game dir saying where the player is (WorldHost.place), written
 * again only when that changes.
 */
package net.pridevan;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.minecraft.class_310;
import net.pridevan.worlds.WorldHost;

final class StatusFile {
    private static String last;

    private StatusFile() {
    }

    static void tick(class_310 mc) {
        String place = WorldHost.place(mc);
        if (place.equals(last)) return;
        last = place;
        try {
            Files.writeString(mc.field_1697.toPath().resolve("nitro-status.txt"),
                    place.isEmpty() ? "menu\n" : "in " + place + "\n", StandardCharsets.UTF_8);
        } catch (Exception e) {
            PrideVan.LOG.debug("Status file: {}", e.toString());
        }
    }
}
