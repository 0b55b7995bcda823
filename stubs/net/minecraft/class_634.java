/* Stand-in for the client's connection to a world (class_634): the player list, all rows by id and
 * the listed ones, and the socket of a world joined on another game. */
package net.minecraft;

import java.io.IOException;
import java.net.Socket;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class class_634 {
    private final Map<UUID, class_640> field_3693 = new LinkedHashMap<>();
    private final Set<class_640> field_45611 = new LinkedHashSet<>();
    volatile Socket connection;

    public void add(class_640 row, boolean listed) {
        field_3693.put(row.method_2966().id(), row);
        if (listed) field_45611.add(row);
    }

    public Collection<class_640> method_2880() {
        return field_45611;
    }

    public class_640 method_2871(UUID id) {
        return field_3693.get(id);
    }

    void close() {
        try {
            if (connection != null) connection.close();
        } catch (IOException ignored) {
        }
    }
}
