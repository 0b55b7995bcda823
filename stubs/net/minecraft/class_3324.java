/* Stand-in for the integrated server's player manager (class_3324): players and operators. */
package net.minecraft;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3324 {
    private final List<class_3222> players = new CopyOnWriteArrayList<>();
    private final Set<UUID> ops = ConcurrentHashMap.newKeySet();

    public List<class_3222> method_14571() {
        return players;
    }

    public class_3222 method_14602(UUID id) {
        for (class_3222 p : players) if (p.method_5667().equals(id)) return p;
        return null;
    }

    public boolean method_14569(class_11560 who) {
        return ops.contains(who.id());
    }

    /**
     * This only keeps the id in memory, unlike the game, which also updates the player's command
     * tree.
     */
    public void method_14582(class_11560 who) {
        ops.add(who.id());
    }

    public void method_14604(class_11560 who) {
        ops.remove(who.id());
    }
}
