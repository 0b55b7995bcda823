/* Stand-in for a server address (class_639). */
package net.minecraft;

public record class_639(String method_2952, int method_2954) {
}
