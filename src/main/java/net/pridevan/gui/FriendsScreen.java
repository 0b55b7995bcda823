/*
 * The friends screen (J): friends with their status, chats and the worlds they host.
 */
package net.pridevan.gui;

import net.minecraft.class_2561;
import net.minecraft.class_437;

public class FriendsScreen extends class_437 {
    /** The chat the next FriendsScreen opens on, or null. */
    private static String next;

    private final class_437 parent;
    private final String chat;

    public FriendsScreen(class_437 parent) {
        super(class_2561.method_43470("Friends"));
        this.parent = parent;
        this.chat = next;
        next = null;
    }

    public static void openNext(String chatId) {
        next = chatId;
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
