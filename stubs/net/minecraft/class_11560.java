/* Stand-in for the game's player entry in server lists such as the operators (class_11560). */
package net.minecraft;

import java.util.UUID;

public record class_11560(UUID id, String name) {
}
