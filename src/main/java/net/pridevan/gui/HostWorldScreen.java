/*
 * Draws a centered panel for hosting the open singleplayer world: a status line, two setting
 * toggles and, while hosting, a scrollable list of guests with Kick and op pills followed by
 * online friends with Invite pills, then Back and Start/Stop buttons. Each pass of method_25394
 * clears and refills the hits list with the clickable rectangles it just drew. method_25402 then
 * runs the first matching hit, searching from the last drawn. method_25401 moves the scroll
 * offset, and the next draw pass recomputes scrollMax from the content height and re-clamps it.
 */
package net.pridevan.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1132;
import net.minecraft.class_11560;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.pridevan.PrideVan;
import net.pridevan.api.NitroApi;
import net.pridevan.friends.Friends;
import net.pridevan.module.ModuleManager;
import net.pridevan.module.Setting;
import net.pridevan.worlds.WorldHost;

public class HostWorldScreen extends class_437 {
    /**
     * Colors are packed ARGB ints, alpha in the top byte.
     */
    private static final int BG = 0xF20B0E14;
    private static final int CARD = 0x14FFFFFF;
    private static final int TEXT = 0xFFFFFFFF;
    private static final int MUTED = 0xFFB6BECC;
    private static final int FAINT = 0xFF737C8C;
    private static final int GREEN = 0xFF35D07F;
    private static final int BLUE = 0xFF3B82F6;
    private static final int RED = 0xFFFF5D5D;

    private final class_437 parent;
    /**
     * Holds only the rectangles from the most recent draw pass, so clicks match what is currently
     * on screen.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Pixel offset of the player list from its top, kept between 0 and scrollMax.
     */
    private double scroll;
    private int scrollMax;
    /**
     * The server's players as last copied on the server's own thread, which changes its live list
     * as guests come and go.
     */
    private volatile List<class_3222> players = List.of();

    public HostWorldScreen(class_437 parent) {
        super(class_2561.method_43470("Host World"));
        this.parent = parent;
    }

    public void method_25420(class_332 g, int mx, int my, float d) {
        g.method_25296(0, 0, this.field_22789, this.field_22790, 0x8C05070B, 0xB005070B);
    }

    public void method_25394(class_332 g, int mx, int my, float delta) {
        super.method_25394(g, mx, my, delta);
        // Without clearing, areas from earlier frames would stay clickable after rows move or
        // disappear.
        hits.clear();
        class_1132 server = this.field_22787.method_1576();
        // Panel is capped at 330 by 262 and keeps 12 px of margin per side on small windows; a 300
        // px wide window gives w = 276 and x = 12.
        int w = Math.min(this.field_22789 - 24, 330);
        int h = Math.min(this.field_22790 - 24, 262);
        int x = (this.field_22789 - w) / 2;
        int y = (this.field_22790 - h) / 2;
        Render2D.shadow(g, x, y, w, h, 8, 14, 90);
        Render2D.round(g, x, y, w, h, 8, BG);
        Render2D.border(g, x, y, w, h, 8, 0x1FFFFFFF);
        int px = x + 12;
        int pw = w - 24;
        int cy = y + 12;
        boolean on = WorldHost.hosting();

        UI.head(g, "HOST WORLD", px, cy, 1.2f, TEXT);
        // Not hosting, then "Open" once ready; before that the host note, or "Starting..." while
        // the note is empty.
        String state = !on ? "Not hosting" : (WorldHost.ready() ? "Open" : WorldHost.note().isEmpty() ? "Starting..." : WorldHost.note());
        UI.bold(g, state, px + pw - UI.wb(state), cy + 2, on && WorldHost.ready() ? GREEN : FAINT);
        cy += 16;

        String world = server == null ? "Open a singleplayer world first" : Friends.fit(server.method_27728().method_150(), pw);
        UI.text(g, world, px, cy, MUTED);
        cy += 16;

        // WORLDS stays null until ModuleManager.init registers it, so the toggles are skipped
        // before then.
        if (ModuleManager.WORLDS != null) {
            cy = toggle(g, mx, my, px, cy, pw, "Friends can join without an invite",
                "Off: only the friends you invite", ModuleManager.WORLDS.friends);
            cy = toggle(g, mx, my, px, cy, pw, "Direct connection",
                "Less lag. Friends you play with can see your IP", ModuleManager.WORLDS.direct);
        }

        // The list area ends 38 px above the panel bottom to leave room for the button row.
        int bottom = y + h - 38;
        if (on && server != null) {
            // Player list with invite buttons.
            g.method_44379(px, cy, px + pw, bottom);
            // Unscrolled list top, passed to pill as the band that decides hover and clickability.
            int top = cy;
            // Content is shifted up by the scroll offset; the pre-scroll height is recovered later
            // when computing scrollMax.
            cy -= (int) scroll;
            UUID me = this.field_22787.method_1548().method_44717();
            // Undashed ids of everyone in the world, used below to keep them out of the invite
            // list.
            List<String> inside = new ArrayList<>();

            // Guests in the world.
            cy = label(g, "IN YOUR WORLD", px, cy);
            int shown = 0;
            server.execute(() -> players = List.copyOf(server.method_3760().method_14571()));
            for (class_3222 p : players) {
                UUID id = p.method_5667();
                String flat = NitroApi.undash(id);
                String name = p.method_5477().getString();
                inside.add(flat);
                // Skips both the session profile id and the local player entity id so the host
                // never lists themselves.
                if (id.equals(me) || (this.field_22787.field_1724 != null && id.equals(this.field_22787.field_1724.method_5667())))
                    continue; // That is you (the host).
                shown++;
                var guest = WorldHost.guest(flat);
                class_11560 who = new class_11560(id, name);
                // Op state read here only picks the label; the click re-checks it inside
                // server.execute so it flips whatever the state is when the task runs.
                boolean op = server.method_3760().method_14569(who);
                Render2D.round(g, px, cy, pw, 22, 4, CARD);
                UI.bold(g, Friends.fit(name, pw - 150), px + 7, cy + 7, TEXT);
                // Pills are laid out right to left: each call draws left of bx and returns its
                // left edge minus a 4 px gap.
                int bx = px + pw - 4;
                bx = pill(g, mx, my, bx, cy + 4, "Kick", RED, top, bottom, () -> WorldHost.kick(id));
                bx = pill(g, mx, my, bx, cy + 4, op ? "Remove op" : "Make op", 0x33FFFFFF, top, bottom, () -> server.execute(() -> {
                    if (server.method_3760().method_14569(who)) server.method_3760().method_14604(who);
                    else server.method_3760().method_14582(who);
                }));
                // A player with no guest entry gets an empty connection label.
                String how = guest == null ? "" : (guest.direct() ? "Direct" : "Through Nitro");
                UI.text(g, how, bx - UI.w(how) - 4, cy + 7, FAINT);
                cy += 25;
            }
            if (shown == 0) {
                UI.text(g, "Nobody else yet", px + 2, cy + 2, FAINT);
                cy += 16;
            }

            // Friends to invite.
            cy = label(g, "INVITE FRIENDS", px, cy);
            int friends = 0;
            for (Friends.Friend f : Friends.friends()) {
                // Offline friends and friends already in the world are left out.
                if (!f.online() || inside.contains(f.uuid())) continue;
                friends++;
                Render2D.round(g, px, cy, pw, 22, 4, CARD);
                UI.bold(g, Friends.fit(f.name(), pw - 150), px + 7, cy + 7, TEXT);
                boolean sent = WorldHost.invited(f.uuid());
                int bx = pill(g, mx, my, px + pw - 4, cy + 4, sent ? "Invited" : "Invite",
                    sent ? 0x33FFFFFF : BLUE, top, bottom, () -> WorldHost.invite(f.uuid()));
                // Status width is the space between the name and the Invite pill, less 20 px of
                // padding.
                String st = Friends.fit(f.status(), bx - px - 20 - UI.wb(Friends.fit(f.name(), pw - 150)));
                UI.text(g, st, bx - UI.w(st) - 4, cy + 7, FAINT);
                cy += 25;
            }
            if (friends == 0) {
                UI.text(g, Friends.available() ? "No friends online right now. Press J to add friends"
                    : "Friends are not available for this account", px + 2, cy + 2, FAINT);
                cy += 16;
            }

            g.method_44380();
            // Overflow of the unscrolled content past the list bottom; ending at cy 400 with
            // scroll 20 gives 420, so bottom 350 yields scrollMax 70.
            this.scrollMax = Math.max(0, cy + (int) scroll - bottom);
            // Re-clamped here because the list may have shrunk since the last scroll.
            this.scroll = Math.max(0, Math.min(this.scrollMax, scroll));
        } else {
            // Resets the offset so a later hosting session starts at the list top.
            this.scroll = 0;
            String[] lines = server == null
                ? new String[] { "World hosting works in your own singleplayer worlds." }
                : new String[] {
                "Your Nitro friends can join this world from their friends list (J).",
                "No server and no port forwarding. The world closes when you leave it.",
                "Up to 8 players. They need the same Minecraft version." };
            for (String l : lines) {
                UI.text(g, Friends.fit(l, pw), px, cy + 4, FAINT);
                cy += 12;
            }
            // The note is shown in red only while not hosting, for example after a failed start.
            if (!on && !WorldHost.note().isEmpty()) {
                UI.text(g, Friends.fit(WorldHost.note(), pw), px, cy + 8, RED);
            }
        }

        int by = y + h - 30;
        // Two equal buttons with an 8 px gap; pw 306 gives bw 149.
        int bw = (pw - 8) / 2;
        button(g, mx, my, px, by, bw, "Back", 0x26FFFFFF, this::method_25419);
        // The second slot is Stop while hosting, Start when a world is open, and empty otherwise.
        if (on) button(g, mx, my, px + bw + 8, by, bw, "Stop hosting", 0xC0B3261E, WorldHost::stop);
        else if (server != null) button(g, mx, my, px + bw + 8, by, bw, "Start hosting", BLUE, WorldHost::start);
    }

    private int label(class_332 g, String s, int x, int y) {
        UI.scaled(g, UI.b(s), x + 2, y + 5, 0.8f, FAINT);
        return y + 16;
    }

    private int toggle(class_332 g, int mx, int my, int x, int y, int w, String title, String sub,
                       Setting.Bool value) {
        // Rows are 26 px tall and advance 29, leaving a 3 px gap.
        boolean hov = Render2D.inside(mx, my, x, y, w, 26);
        Render2D.round(g, x, y, w, 26, 4, hov ? 0x26FFFFFF : CARD);
        UI.bold(g, Friends.fit(title, w - 44), x + 7, y + 4, TEXT);
        // Subtitle is drawn at 0.85 scale, so its width budget is divided by 0.85 to cover the
        // same on-screen width as the title.
        UI.scaled(g, UI.t(Friends.fit(sub, (int) ((w - 44) / 0.85f))), x + 7, y + 15, 0.85f, FAINT);
        boolean v = value.get();
        Render2D.round(g, x + w - 32, y + 7, 24, 12, 6, v ? BLUE : 0x40FFFFFF);
        // The knob moves 12 px to the right when the setting is on.
        Render2D.round(g, x + w - 30 + (v ? 12 : 0), y + 9, 8, 8, 4, 0xFFFFFFFF);
        // Whole row toggles; markDirty flags the change for saving.
        hits.add(new Hit(x, y, w, 26, () -> {
            value.toggle();
            PrideVan.markDirty();
        }));
        return y + 29;
    }

    private int pill(class_332 g, int mx, int my, int right, int y, String text, int color,
                     int clipTop, int clipBottom, Runnable click) {
        int w = UI.wb(text) + 12;
        int x = right - w;
        // Hover also needs the pointer inside the list band, so rows scrolled under the clip edge
        // don't highlight.
        boolean hov = Render2D.inside(mx, my, x, y, w, 14) && my >= clipTop && my < clipBottom;
        Render2D.round(g, x, y, w, 14, 4, hov ? Render2D.lerpColor(color, 0xFFFFFFFF, 0.15f) : color);
        UI.centerBold(g, text, x + w / 2, y + 3, TEXT);
        // Only pills fully inside the list band become clickable, so scrolled-out rows can't be
        // hit.
        if (y >= clipTop && y + 14 <= clipBottom) hits.add(new Hit(x, y, w, 14, click));
        return x - 4;
    }

    private void button(class_332 g, int mx, int my, int x, int y, int w, String text, int color, Runnable click) {
        boolean hov = Render2D.inside(mx, my, x, y, w, 20);
        Render2D.round(g, x, y, w, 20, 5, hov ? Render2D.lerpColor(color, 0xFFFFFFFF, 0.12f) : color);
        UI.centerBold(g, text, x + w / 2, y + 6, TEXT);
        hits.add(new Hit(x, y, w, 20, click));
    }

    public boolean method_25402(class_11909 e, boolean doubled) {
        // Only button index 0 is handled; other buttons fall through as unhandled.
        if (e.method_74245() != 0) return false;
        // Walks backwards so the last drawn area wins where rectangles overlap, and stops at the
        // first match.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit hit = hits.get(i);
            if (Render2D.inside(e.comp_4798(), e.comp_4799(), hit.x, hit.y, hit.w, hit.h)) {
                hit.click.run();
                return true;
            }
        }
        return false;
    }

    public boolean method_25401(double x, double y, double h, double v) {
        // Each wheel unit moves 18 px; positive v lowers the offset, moving the list toward its
        // top.
        this.scroll = Math.max(0, Math.min(this.scrollMax, this.scroll - v * 18));
        return true;
    }

    public void method_25419() {
        this.field_22787.method_1507(this.parent);
    }

    public boolean method_25421() {
        return false;
    }

    /**
     * One clickable rectangle and the action its click runs.
     */
    private record Hit(int x, int y, int w, int h, Runnable click) {
    }
}
