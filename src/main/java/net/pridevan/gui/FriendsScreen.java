/*
 * The friends screen (J): friends with their status, chats and the worlds they host. The left
 * column adds a friend by typed name, accepts requests and lists friends (a click opens the chat);
 * the right side lists open worlds with Join and the open chat with its typed message. Typed text
 * goes to the name box or, once a chat is open and clicked, the message box; Enter adds or sends.
 */
package net.pridevan.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.pridevan.api.NitroApi;
import net.pridevan.compat.Compat;
import net.pridevan.friends.Friends;
import net.pridevan.worlds.WorldHost;

/**
 * Draws the friends screen each frame from the Friends lists and, in the same pass, rebuilds a
 * list of clickable rectangles that a left press searches, the last added winning where two
 * overlap. Two text fields share the keyboard: inChat decides whether typed characters and
 * backspace go to draft (up to 100 characters) or to name (up to 16), and Enter sends or adds to
 * match. Adding, sending and accepting return futures, and done turns each outcome into the note
 * line on the client's executor. The static next passes a chat id to the following instance, which
 * takes it and clears it in its constructor.
 */
public class FriendsScreen extends class_437 {
    /**
     * Colours are ARGB; CARD's alpha of 0x14 gives only a faint white tint over the background.
     */
    private static final int CARD = 0x14FFFFFF;
    private static final int TEXT = 0xFFFFFFFF;
    private static final int MUTED = 0xFFB6BECC;
    private static final int FAINT = 0xFF737C8C;
    private static final int GREEN = 0xFF35D07F;
    private static final int BLUE = 0xFF3B82F6;
    /** Width of the left column. */
    private static final int LEFT = 240;

    /** The chat the next FriendsScreen opens on, or null. */
    private static String next;

    /**
     * Screen shown again when this one closes.
     */
    private final class_437 parent;
    /**
     * Id of the open chat, in the form Friends.chat gives for a friend, or null when none is open;
     * the chat pane and Send both depend on it.
     */
    private String chat;
    /**
     * Filled anew on each draw in drawing order, so a rectangle can be clicked only after it has
     * been drawn at least once.
     */
    private final List<Hit> hits = new ArrayList<>();
    /** The typed friend name and message; inChat: typing goes to the message. */
    private String name = "", draft = "";
    private boolean inChat;
    /** A line telling how the last action went. */
    private String note = "";

    public FriendsScreen(class_437 parent) {
        super(class_2561.method_43470("Friends"));
        this.parent = parent;
        // Takes the id left by openNext and clears it, so only this screen opens on that chat;
        // inChat starts true so typing goes straight to the message.
        this.chat = next;
        this.inChat = chat != null;
        next = null;
    }

    /**
     * Must be called before the screen is built; a screen built without it opens with no chat.
     */
    public static void openNext(String chatId) {
        next = chatId;
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        super.method_25394(g, mx, my, delta);
        // Cleared first because every box, pill and friend row below adds its rectangle again.
        hits.clear();
        UI.head(g, "FRIENDS", 12, 12, 1.5f, TEXT);
        // Counts friends whose online flag is set, so 2 of 5 shows "2 of 5 online".
        long on = Friends.friends().stream().filter(Friends.Friend::online).count();
        UI.text(g, on + " of " + Friends.friends().size() + " online", 12, 32, MUTED);

        int x = 12, y = 50;
        // The name box has focus whenever no chat is being typed in; clicking it sends typing back
        // to the name.
        box(g, x, y, LEFT - 50, name, "Add a friend by name", !inChat, () -> inChat = false);
        pill(g, mx, my, x + LEFT - 44, y + 2, "Add", BLUE, this::add);
        if (!note.isEmpty()) UI.text(g, Friends.fit(note, LEFT), x, y + 22, FAINT);
        y += 36;
        // label moves y 16 down, so the header only takes room when there are requests.
        if (!Friends.requests().isEmpty()) y = label(g, "REQUESTS", x, y);
        for (Friends.Request r : Friends.requests()) {
            Render2D.round(g, x, y, LEFT, 22, 4, CARD);
            UI.bold(g, Friends.fit(r.name(), LEFT - 70), x + 7, y + 7, TEXT);
            // Pill width is the text width plus 12, so this x leaves a 4-pixel margin inside the
            // card's right edge.
            pill(g, mx, my, x + LEFT - UI.wb("Accept") - 16, y + 4, "Accept", BLUE,
                    () -> done(Friends.accept(r.uuid()), "You are friends with " + r.name(), "That request is gone"));
            y += 25;
        }
        y = label(g, "FRIENDS", x, y);
        for (Friends.Friend f : Friends.friends()) {
            // id is null for a friend with no chat; clicking that row closes the open chat and
            // sends typing back to the name box.
            String id = Friends.chat(f.uuid());
            boolean hov = Render2D.inside(mx, my, x, y, LEFT, 26);
            // Selected beats hovered, which beats the plain card colour.
            Render2D.round(g, x, y, LEFT, 26, 4, id != null && id.equals(chat) ? 0x333B82F6 : hov ? 0x26FFFFFF : CARD);
            Render2D.round(g, x + 7, y + 10, 6, 6, 3, f.online() ? GREEN : FAINT);
            UI.bold(g, Friends.fit(f.name(), LEFT - 24), x + 18, y + 4, TEXT);
            // The fit width is divided by 0.85 because the text is drawn at 0.85 scale, so 216
            // pixels hold text about 254 unscaled pixels wide.
            UI.scaled(g, UI.t(Friends.fit(f.status(), (int) ((LEFT - 24) / 0.85f))), x + 18, y + 15, 0.85f, FAINT);
            hits.add(new Hit(x, y, LEFT, 26, () -> { chat = id; inChat = id != null; }));
            y += 29;
        }
        if (Friends.friends().isEmpty()) UI.text(g, "No friends yet", x + 2, y + 2, FAINT);

        // The right side starts 16 pixels past the left column, at x 268, and reaches to 12 pixels
        // from the right edge.
        x = 12 + LEFT + 16;
        int w = field_22789 - x - 12;
        y = label(g, "OPEN WORLDS", x, 50);
        for (Friends.World v : Friends.worlds()) {
            Render2D.round(g, x, y, w, 22, 4, CARD);
            UI.bold(g, Friends.fit(v.name() + "'s world", w - 60), x + 7, y + 7, TEXT);
            pill(g, mx, my, x + w - UI.wb("Join") - 16, y + 4, "Join", BLUE,
                    () -> WorldHost.join(v.host(), v.name(), err -> note = err));
            y += 25;
        }
        if (Friends.worlds().isEmpty()) {
            UI.text(g, "No friend has a world open right now", x + 2, y + 2, FAINT);
            y += 16;
        }
        // The chat pane gets whatever height is left below the worlds, keeping a 12-pixel bottom
        // margin.
        chat(g, mx, my, x, y + 8, w, field_22790 - 12 - y - 8);
    }

    /** The open chat: its messages from the bottom up, then the message box. */
    private void chat(class_332 g, int mx, int my, int x, int y, int w, int h) {
        Render2D.round(g, x, y, w, h, 6, CARD);
        if (chat == null) {
            UI.text(g, "Pick a friend to chat with", x + 8, y + 8, FAINT);
            return;
        }
        // The raw chat id is used as the title when no friend's chat matches it.
        String with = chat;
        for (Friends.Friend f : Friends.friends()) if (chat.equals(Friends.chat(f.uuid()))) with = f.name();
        UI.bold(g, Friends.fit("Chat with " + with, w - 16), x + 8, y + 8, TEXT);
        String me = Friends.me();
        List<Friends.Message> all = Friends.messages(chat);
        // Messages stack upward from 40 pixels above the pane's bottom, newest lowest and 12
        // apart; the loop stops before reaching the title, so older messages are not drawn.
        int ly = y + h - 40;
        for (int i = all.size() - 1; i >= 0 && ly > y + 22; i--, ly -= 12) {
            Friends.Message m = all.get(i);
            boolean mine = m.from().equals(me);
            String who = (mine ? "You" : m.name()) + ": ";
            UI.bold(g, who, x + 8, ly, mine ? BLUE : GREEN);
            UI.text(g, Friends.fit(m.text(), w - 20 - UI.wb(who)), x + 8 + UI.wb(who), ly, TEXT);
        }
        box(g, x + 8, y + h - 26, w - 66, draft, "Write a message", inChat, () -> inChat = true);
        pill(g, mx, my, x + w - 52, y + h - 24, "Send", BLUE, this::send);
    }

    private void box(class_332 g, int x, int y, int w, String text, String hint, boolean focus, Runnable click) {
        Render2D.round(g, x, y, w, 18, 4, 0x33000000);
        Render2D.border(g, x, y, w, 18, 4, focus ? BLUE : 0x33FFFFFF);
        // An empty box shows its hint; a focused box with text shows an underscore as a caret.
        String shown = text.isEmpty() ? hint : text + (focus ? "_" : "");
        UI.text(g, Friends.fit(shown, w - 12), x + 6, y + 5, text.isEmpty() ? FAINT : TEXT);
        hits.add(new Hit(x, y, w, 18, click));
    }

    private int label(class_332 g, String s, int x, int y) {
        UI.scaled(g, UI.b(s), x + 2, y + 5, 0.8f, FAINT);
        return y + 16;
    }

    private void pill(class_332 g, int mx, int my, int x, int y, String text, int color, Runnable click) {
        int w = UI.wb(text) + 12;
        boolean hov = Render2D.inside(mx, my, x, y, w, 14);
        Render2D.round(g, x, y, w, 14, 4, hov ? Render2D.lerpColor(color, 0xFFFFFFFF, 0.15f) : color);
        UI.centerBold(g, text, x + w / 2, y + 3, TEXT);
        hits.add(new Hit(x, y, w, 14, click));
    }

    private void add() {
        // Nothing happens for a blank name; the box is cleared before the call, so the result only
        // appears in the note.
        String n = name.trim();
        if (n.isEmpty()) return;
        name = "";
        done(Friends.add(n), "Asked " + n + " to be friends", "No player called " + n);
    }

    private void send() {
        String t = draft.trim();
        if (chat == null || t.isEmpty()) return;
        draft = "";
        // A successful send clears the note, because the ok text is empty.
        done(Friends.send(chat, t), "", "You can't write in this chat");
    }

    /** Shows how a call went: ok, missing on a 404, else what went wrong. */
    private void done(CompletableFuture<?> call, String ok, String missing) {
        // The future may complete on any thread, so the note is set through the client's execute.
        call.whenComplete((j, err) -> field_22787.execute(() -> {
            NitroApi.ApiError e = NitroApi.apiError(err);
            // A 404 shows the caller's missing text, a status of 0 the unreachable line, and
            // anything else the generic failure; for example, a 404 on accept shows "That request
            // is gone".
            note = err == null ? ok : e != null && e.status == 404 ? missing
                    : e != null && e.status == 0 ? "Nitro can't be reached" : "That did not work";
        }));
    }

    @Override
    public void method_25393() {
        super.method_25393();
        Compat.typing(this);
    }

    @Override
    public boolean method_25400(class_11905 e) {
        // Returns false for events that fail this check, so they are not consumed.
        if (!e.method_74227()) return false;
        if (inChat && draft.length() < 100) draft += e.method_74226();
        else if (!inChat && name.length() < 16) name += e.method_74226();
        return true;
    }

    @Override
    public boolean method_25404(class_11908 e) {
        int key = e.comp_4795();
        if (key == 256) { // Escape
            method_25419();
        } else if (key == 259) { // backspace
            if (inChat && !draft.isEmpty()) draft = draft.substring(0, draft.length() - 1);
            else if (!inChat && !name.isEmpty()) name = name.substring(0, name.length() - 1);
        } else if (key == 257 || key == 335) { // enter
            if (inChat) send();
            else add();
        }
        // Every key counts as handled, so no key goes further while this screen is open.
        return true;
    }

    @Override
    public boolean method_25402(class_11909 e, boolean doubled) {
        if (e.method_74245() != 0) return false;
        // Scans from the last added rectangle, so where rectangles overlap, the one drawn last
        // gets the click.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit hit = hits.get(i);
            if (Render2D.inside(e.comp_4798(), e.comp_4799(), hit.x, hit.y, hit.w, hit.h)) {
                hit.click.run();
                return true;
            }
        }
        return false;
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    public boolean method_25421() {
        // Returning false asks the game not to pause while this screen is open.
        return false;
    }

    private record Hit(int x, int y, int w, int h, Runnable click) {
    }
}
