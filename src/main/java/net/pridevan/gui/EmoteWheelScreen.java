/*
 * The emote wheel (B): a ring of emotes; choosing one plays it.
 */
package net.pridevan.gui;

import net.minecraft.class_2561;
import net.minecraft.class_437;

public class EmoteWheelScreen extends class_437 {
    /** Kept open without the key held, as the scripted run opens it. */
    private final boolean stay;

    public EmoteWheelScreen() {
        this(false);
    }

    public EmoteWheelScreen(boolean stay) {
        super(class_2561.method_43470("Emotes"));
        this.stay = stay;
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
