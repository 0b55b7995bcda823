/* Stand-in for the server side of a player's connection (class_3244). */
package net.minecraft;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class class_3244 {
    private final Socket socket;

    class_3244(Socket socket) {
        this.socket = socket;
    }

    /** Tells the player why and closes the connection. */
    public void method_52396(class_2561 reason) {
        if (socket == null) return;
        try (Socket s = socket) {
            s.getOutputStream().write(("disconnect " + reason.getString() + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }
}
