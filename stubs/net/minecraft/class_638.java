/* Stand-in for the client's world (class_638): its players and its time. */
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_638 {
    /** The reason given when a world is left from the game's own menus. */
    public static final class_2561 field_61021 = class_2561.method_43470("Quitting");

    private final List<class_742> players = new CopyOnWriteArrayList<>();
    public long time;

    public List<class_742> method_18456() {
        return players;
    }

    public long method_8532() {
        return time;
    }
}
