/*
 * Draws a three-tab music browser every frame and handles clicks, wheel scrolling and typing for
 * it. Each draw clears `hits` and every control adds its rectangle and action as it is drawn, so
 * the click handler always tests what is on screen now; it walks the list from the last added
 * entry back, so controls drawn later win. Tab, chip, scroll, typed text and fetched lists are
 * static and survive closing and reopening, while drag, note and layout values live on the
 * instance. Remote and file fetches report back through `field_22787.execute`, and each fetch is
 * tagged with a counter so only the newest reply is applied.
 */
package net.pridevan.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;

import net.minecraft.class_10799;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.pridevan.compat.Compat;
import net.pridevan.friends.Friends;
import net.pridevan.modules.SongPlayer;
import net.pridevan.music.Covers;
import net.pridevan.music.FreeMusic;
import net.pridevan.music.Music;
import net.pridevan.music.Player;
import net.pridevan.music.Songs;
import net.pridevan.music.SpotifyApi;

import org.lwjgl.glfw.GLFW;

/**
 * Song player screen with three tabs: <b>Songs</b> (the built-in list and your
 * Spotify likes), <b>Search</b> (every song on Spotify) and <b>Free Music</b>
 * (Audius and your own files, played in the game).
 */
public class MusicScreen extends class_437 {
    /**
     * Colours are packed ARGB ints: the top byte is alpha, so BG is slightly see-through and a
     * colour of 0 is fully transparent.
     */
    private static final int BG = 0xFA121212, CARD = 0xFF1F1F1F, HOVER = 0xFF2A2A2A;
    private static final int TEXT = 0xFFFFFFFF, MUTED = 0xFFB3B3B3, FAINT = 0xFF7C7C7C;
    private static final int GREEN = 0xFF1ED760, GREEN_HOT = 0xFF3BE477, PURPLE = 0xFF50379B, PURPLE_LOW = 0xFF24193F;

    /**
     * Layout heights in unscaled units: the title strip, the banner that scrolls away before the
     * list moves, the toolbar under it, one track row, and the playback bar at the bottom; MOST
     * is not a height but the most search results held.
     */
    private static final int TOP = 30 /* title bar */, HERO = 84, BAR = 44, ROW = 26, PLAYER = 46, MOST = 50;
    private static final String[] CHIPS = {"All", "Your likes", "2020s", "2010s", "2000s", "Older"};
    private static final String[] FREE = {"Popular", "Your files", "Electronic", "Hip-Hop", "Phonk", "Pop", "Rock", "Lo-Fi"};
    /**
     * Indexed by freeChip in step with FREE; slot 0 is the empty genre used for the first chip,
     * and slot 1 is never read because the files chip returns before any remote load.
     */
    private static final String[] GENRE = {"", null, "Electronic", "Hip-Hop/Rap", "Phonk", "Pop", "Rock", "Lo-Fi"};
    /**
     * Index of the second chip in both rows: "Your likes" on the Songs tab and "Your files" on the
     * Free Music tab.
     */
    private static final int FILES = 1;
    private static final int BLUE = 0xFF2563C9, BLUE_LOW = 0xFF122444;

    /**
     * A clickable rectangle in scaled-down coordinates; the action receives the click x so the
     * seek bar can turn it into a position.
     */
    private record Hit(int x, int y, int w, int h, DoubleConsumer click) {}

    /**
     * Rebuilt on every draw, so an action only exists while its control is drawn; order matters
     * because clicks test the newest entries first.
     */
    private final List<Hit> hits = new ArrayList<>();
    private final class_437 parent;
    private static int tab, chip;
    private static double songsScroll, findScroll;
    private static String filter = "", query = "", searched = "";
    private static List<SpotifyApi.Track> results = List.of(), likes = List.of();
    /**
     * loading is shared by the likes fetch and the search fetch; more means the last search page
     * came back full, so another page may exist; likesAsked stops the likes fetch being repeated.
     */
    private static boolean loading, more, likesAsked;
    /**
     * Each fetch takes the next request or freeRequest value; a reply whose value is no longer
     * current is dropped, so an older, slower reply never overwrites a newer one.
     */
    private static int request, freeChip, freeRequest;
    private static double freeScroll;
    /**
     * freeFor is the key of the list currently loaded, either "chip N" or "text ..."; "?" matches
     * neither form, so setting it forces a reload.
     */
    private static String freeText = "", freeFor = "?";
    private static List<SpotifyApi.Track> free = List.of();
    private static List<SpotifyApi.Track> files = List.of();
    private static boolean freeLoading, freeEnd, filesLoaded;
    /**
     * Time of the last keystroke on the Free Music tab, 0 when idle; Enter sets it to 1 so the 450
     * ms wait counts as already over.
     */
    private long freeTypedAt;
    private boolean volumeDrag;
    /**
     * Cached result of refresh() with the key it was built for, as chip, filter and likes count
     * joined by "|".
     */
    private List<SpotifyApi.Track> shown = List.of();
    private String shownFor = "?";
    /**
     * Starts at -1 so the first refresh() can never take its early return.
     */
    private int wasTab = -1;

    private String note = "";
    private boolean noteBad;
    private long noteAt;
    private long typedAt;
    /**
     * maxScroll is set by whichever list was drawn last and is reused by the wheel handler; the
     * track and thumb values come from the last scrollbar() call.
     */
    private int maxScroll, trackY, trackH, thumbH;
    /**
     * Pointer offset inside the scrollbar thumb while it is dragged, or -1 when no drag is active.
     */
    private double grab = -1;
    /**
     * Interface scale between 0.6 and 1; every input position is divided by it to match the
     * drawing units.
     */
    private float s = 1;
    /**
     * Pointer y in scaled units, kept as a double so a thumb drag follows the pointer smoothly.
     */
    private double vy;
    /**
     * Start offset for the next Free Music page, advanced after each page arrives.
     */
    private static int freeOffset;

    public MusicScreen(class_437 parent) {
        super(class_2561.method_43470("Song Player"));
        this.parent = parent;
        Covers.retry();
        // Look for local files again each time the screen opens.
        filesLoaded = false;
    }

    /** Opens on a tab with the given text and scroll. */
    public static void demo(int which, String text, double scroll) {
        // Only the matching text field gets the text: filter for tab 0, freeText for tab 2, and
        // the other is cleared; both list scrolls take the same value.
        tab = which;
        filter = which == 0 ? text : "";
        freeText = which == 2 ? text : "";
        freeScroll = scroll;
        songsScroll = scroll;
    }

    /**
     * The message stays visible for five seconds from noteAt, as checked in the draw method.
     */
    private void say(String text, boolean bad) {
        note = text;
        noteBad = bad;
        noteAt = System.currentTimeMillis();
    }

    /**
     * Fills the whole screen with black at alpha 0x90 to dim what is behind the panel.
     */
    @Override
    public void method_25420(class_332 g, int mx, int my, float delta) {
        g.method_25294(0, 0, field_22789, field_22790, 0x90000000);
    }

    /**
     * Runs every frame: scales the drawing, draws the panel, tabs, the active tab's content and
     * the playback bar, then fires the Search tab's delayed query.
     */
    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        Music.want();
        hits.clear();

        // Full size at 680 wide and above, shrinking in step with the width below that and never
        // under 0.6; a 544-wide window gives 0.8, a 300-wide one gives 0.6.
        s = Math.max(0.6f, Math.min(1f, field_22789 / 680f));
        // Virtual size after scaling; at scale 0.8 a 544 by 400 window becomes 680 by 500, and all
        // layout below uses these units.
        int vw = (int) (field_22789 / s), vh = (int) (field_22790 / s);
        int mx = (int) (mouseX / s), my = (int) (mouseY / s);
        vy = mouseY / s;
        g.method_51448().pushMatrix();
        g.method_51448().scale(s, s);

        // The panel is at most 660 by 420 and keeps at least a 10-unit side margin and an 8-unit
        // top and bottom margin, then is centred.
        int w = Math.min(vw - 20, 660), h = Math.min(vh - 16, 420);
        int x = (vw - w) / 2, y = (vh - h) / 2;
        Render2D.shadow(g, x, y, w, h, 8, 14, 110);
        Render2D.round(g, x, y, w, h, 8, BG);

        int tx = x + 10;
        tx = tabButton(g, mx, my, tx, y + 7, "Songs", 0);
        tx = tabButton(g, mx, my, tx, y + 7, "Search", 1);
        tabButton(g, mx, my, tx, y + 7, "Free Music", 2);
        // Say what's wrong instead of looking stuck.
        String trouble = Player.problem();
        // Repeated every frame, so noteAt keeps moving and the message stays up for as long as the
        // problem lasts.
        if (trouble != null) say(trouble, true);
        int bw = UI.w("BETA") + 8;
        Render2D.round(g, x + w - 34 - bw, y + 9, bw, 12, 4, 0xFF2F6BFF);
        UI.text(g, "BETA", x + w - 30 - bw, y + 11, 0xFFFFFFFF);

        boolean hotX = Render2D.inside(mx, my, x + w - 26, y + 6, 18, 18);
        Render2D.round(g, x + w - 26, y + 6, 18, 18, 9, hotX ? HOVER : 0);
        UI.icon(g, "close", x + w - 21, y + 11, 8, hotX ? TEXT : MUTED);
        // Added before the content, so any control drawn later over the same spot takes the click
        // first.
        hits.add(new Hit(x + w - 26, y + 6, 18, 18, v -> method_25419()));

        int top = y + TOP, bottom = y + h - PLAYER;
        maxScroll = 0;
        // Tabs 0 and 2 share the list layout; tab 1 shows the search view once connected and the
        // setup steps before that.
        if (tab != 1) songs(g, mx, my, x, top, w, bottom);
        else if (SpotifyApi.connected()) find(g, mx, my, x, top, w, bottom);
        else setup(g, mx, my, x + 12, top + 8, w - 24);

        player(g, mx, my, x, bottom, w);
        // The note is drawn just above the playback bar for 5000 ms after say() was last called.
        if (!note.isEmpty() && System.currentTimeMillis() - noteAt < 5000) {
            int nw = UI.w(note) + 18;
            Render2D.round(g, (vw - nw) / 2, bottom - 22, nw, 17, 6, noteBad ? 0xFFA32B33 : 0xFF1F7A46);
            UI.center(g, note, vw / 2, bottom - 17, 0xFFFFFFFF);
        }
        g.method_51448().popMatrix();

        // Quiet for half a second after you stop typing, then search.
        if (typedAt != 0 && System.currentTimeMillis() - typedAt > 450) {
            // Cleared first so the search fires once per pause; search(false) itself skips a query
            // equal to the last one searched.
            typedAt = 0;
            search(false);
        }
    }

    /**
     * Draws one pill-shaped tab and returns the x where the next tab starts, 5 units after this
     * one; clicking also ends any scrollbar drag.
     */
    private int tabButton(class_332 g, int mx, int my, int x, int y, String name, int which) {
        int w = UI.wb(name) + 16;
        boolean on = tab == which;
        boolean hot = Render2D.inside(mx, my, x, y, w, 16);
        Render2D.round(g, x, y, w, 16, 8, on ? 0xFFFFFFFF : hot ? HOVER : CARD);
        UI.bold(g, name, x + 8, y + 4, on ? 0xFF121212 : 0xFFFFFFFF);
        hits.add(new Hit(x, y, w, 16, v -> { tab = which; grab = -1; }));
        return x + w + 5;
    }

    // --- Songs -------------------------------------------------------------

    private void songs(class_332 g, int mx, int my, int x, int top, int w, int bottom) {
        // Draws the Songs tab, or the Free Music tab when tab is 2; both use the same banner,
        // toolbar, columns and rows, with their own scroll value, chips and colours.
        boolean inGame = tab == 2;
        if (inGame) refreshFree();
        else refresh();

        double scroll = inGame ? freeScroll : songsScroll;
        // The banner scrolls away first: up to HERO units of scroll move only the banner, and the
        // rest moves the rows. With scroll 120, hero is 84 and off is 36, so the list has moved
        // about one and a half rows.
        int hero = (int) Math.min(HERO, scroll);
        int purple = inGame ? BLUE : PURPLE, low = inGame ? BLUE_LOW : PURPLE_LOW;
        g.method_44379(x, top, x + w + 2, bottom + 2);
        int hy = top - hero;
        g.method_25296(x, hy, x + w, hy + HERO, purple, low);
        g.method_25296(x + 14, hy + 12, x + 74, hy + 72, inGame ? 0xFF1140B8 : 0xFF4B2BE0, inGame ? 0xFF7FD3F0 : 0xFFA9CFC4);
        UI.icon(g, inGame ? "note" : "heart", x + 31, hy + 29, 26, 0xFFFFFFFF);
        UI.text(g, inGame ? "Plays in Nitro, no Spotify needed" : "Playlist", x + 86, hy + 16, 0xFFFFFFFF);
        // Heading for the list being shown.
        UI.head(g, inGame ? (freeChip == FILES ? "Your Files" : "Free Music") : (chip == FILES ? "Your Likes" : "Nitro Songs"), x + 85, hy + 28, 2.6f, 0xFFFFFFFF);
        // Total length in milliseconds; for example 3,900,000 ms gives "about 1 hr 5 min", and a
        // list whose durations are all 0 shows only the count.
        long ms = 0;
        for (var t : shown) ms += t.duration();
        if (inGame) credits(g, mx, my, x, hy, w, top);
        // The "+" marks a remote free list that has more pages still to load.
        UI.text(g, shown.size() + (inGame && freeChip != FILES && !freeEnd ? "+" : "") + " " + (shown.size() == 1 ? "song" : "songs")
                + (ms > 0 ? ", about " + (ms >= 3_600_000 ? ms / 3_600_000 + " hr " : "") + ms / 60_000 % 60 + " min" : ""), x + 86, hy + 60, 0xFFD9D3EA);

        int bar = hy + HERO;
        int listTop = bar + BAR;
        double off = scroll - hero;
        rows(g, mx, my, shown, x, listTop, w, bottom, off);
        // Empty-list text: "Loading" while a free fetch or its typing delay is pending, and for
        // likes, a hint to connect or a loading message.
        if (shown.isEmpty()) UI.center(g, inGame ? (!freeLoading && freeTypedAt == 0
                ? (freeChip == FILES && freeText.isBlank() ? "Click Open folder and put your MP3 files in it" : "No songs found") : "Loading")
                : (chip == FILES && !SpotifyApi.connected() ? "Connect Spotify in the Search tab to see your liked songs"
                : chip == FILES && loading ? "Loading your liked songs" : "No songs found"), x + w / 2, listTop + 18, MUTED);

        g.method_25296(x, bar, x + w, listTop, low, 0xFF121212);
        // Play or pause the list, then shuffle it.
        Music.Song now = Music.song();
        // Shows pause only when something is playing and it is one of the listed rows; otherwise
        // the button starts the list from its first row.
        boolean pause = now != null && now.playing() && shown.stream().anyMatch(t -> active(t, now));
        boolean hot = Render2D.inside(mx, my, x + 14, bar + 4, 22, 22);
        Render2D.round(g, x + 14, bar + 4, 22, 22, 11, hot ? GREEN_HOT : GREEN);
        UI.icon(g, pause ? "pause" : "play", x + 20, bar + 10, 10, 0xFF000000);
        hits.add(new Hit(x + 14, bar + 4, 22, 22, v -> {
            if (pause) Music.toggle(); else start(shown, 0);
        }));

        hot = Render2D.inside(mx, my, x + 42, bar + 6, 18, 18);
        UI.icon(g, "shuffle", x + 45, bar + 9, 12, hot ? 0xFFFFFFFF : MUTED);
        // Shuffles a copy, so the visible order stays as it was.
        hits.add(new Hit(x + 42, bar + 6, 18, 18, v -> {
            List<SpotifyApi.Track> mix = new ArrayList<>(shown);
            Collections.shuffle(mix);
            start(mix, 0);
        }));

        // Filter chips, stopping before they reach the search box.
        int cx = x + 68;
        // The search box is at most 150 wide or a quarter of the panel; chips are placed left to
        // right and stop before one would come within 6 units of the box.
        int fw = Math.min(150, w / 4);
        int fx = x + w - 14 - fw;
        String[] chips = inGame ? FREE : CHIPS;
        for (int i = 0; i < chips.length; i++) {
            int cw = UI.w(chips[i]) + 12, which = i;
            if (cx + cw > fx - 6) break;
            boolean on = (inGame ? freeChip : chip) == i;
            Render2D.round(g, cx, bar + 8, cw, 15, 7, on ? 0xFFFFFFFF : Render2D.inside(mx, my, cx, bar + 8, cw, 15) ? 0xFF3A3A3A : HOVER);
            UI.text(g, chips[i], cx + 6, bar + 12, on ? 0xFF121212 : 0xFFFFFFFF);
            hits.add(new Hit(cx, bar + 8, cw, 15, v -> {
                if (inGame) {
                    freeChip = which;
                    // Clamping to HERO keeps the banner where it was but puts the rows back at the
                    // top; a scroll of 500 becomes 84.
                    freeScroll = Math.min(freeScroll, HERO);
                    if (which == FILES) filesLoaded = false; // new files may be waiting
                    // Clearing the text makes the key "chip N", so the next draw loads that genre.
                    freeText = "";
                    freeTypedAt = 0;
                } else {
                    chip = which;
                    songsScroll = Math.min(songsScroll, HERO);
                    if (which == FILES) askLikes();
                }
            }));
            cx += cw + 4;
        }
        field(g, fx, bar + 7, fw, 17, inGame ? freeText : filter, inGame && freeChip != FILES ? "Search free music" : "Search in songs");

        columns(g, x, bar + 33, w);
        g.method_25294(x + 14, listTop - 1, x + w - 14, listTop, 0x22FFFFFF);

        g.method_44380();
        // Content height minus the visible height. With 20 songs and a 344-unit area: 84 + 44 +
        // 520 + 4 = 652, so maxScroll is 308.
        maxScroll = Math.max(0, HERO + BAR + shown.size() * ROW + 4 - (bottom - top));
        scroll = scrollbar(g, mx, my, x + w - 6, listTop, bottom, scroll);
        if (!inGame) {
            songsScroll = scroll;
        } else {
            // Loads the next page once the scroll is within six rows (156 units) of the end, but
            // not while a fetch or the typing delay is pending.
            freeScroll = scroll;
            // Near the end of the list, load the next page.
            if (freeChip != FILES && !freeEnd && !freeLoading && freeTypedAt == 0 && scroll >= maxScroll - ROW * 6) loadFree(false);
        }
    }

    /**
     * Draws the right-hand banner links: the open-folder button for the files chip, otherwise
     * three text links laid out right to left.
     */
    private void credits(class_332 g, int mx, int my, int x, int hy, int w, int top) {
        if (freeChip == FILES) {
            // Drawn only while its top is still below the list top, so it cannot be clicked after
            // the banner scrolls away.
            if (hy + 28 >= top) button(g, mx, my, x + w - 104, hy + 28, 90, 18, "Open folder", v -> {
                FreeMusic.openFolder();
                // Marking the files as not loaded makes the next draw scan the folder again.
                filesLoaded = false;
            });
            return;
        }
        int right = x + w - 14;
        int ly = hy + 60;
        for (String[] l : new String[][]{{"Privacy", FreeMusic.PRIVACY}, {"Terms", FreeMusic.TERMS}, {"Music from Audius", "https://audius.co"}}) {
            int lw = UI.w(l[0]);
            int lx = right - lw;
            UI.text(g, l[0], lx, ly, Render2D.inside(mx, my, lx, ly - 2, lw, 12) ? 0xFFFFFFFF : 0xFFB9C9E6);
            // The link's hit is registered only while the link is below the list top, so a link
            // scrolled under the toolbar cannot be clicked.
            if (ly - 2 >= top) hits.add(new Hit(lx, ly - 2, lw, 12, v -> Music.open(l[1])));
            right = lx - 10;
        }
    }

    /**
     * Works out what the Free Music tab shows: local files filtered by the typed text, or the
     * remote list for the current chip or search text, starting a fresh load when that changes.
     */
    private void refreshFree() {
        wasTab = 2;
        if (!filesLoaded) {
            filesLoaded = true;
            // The scan result comes back through execute and replaces files with a copy.
            FreeMusic.files(found -> field_22787.execute(() -> files = List.copyOf(found)));
        }
        if (freeChip == FILES) {
            // Local files are filtered in place and never fetched; freeFor is reset so switching
            // back to a remote chip always reloads.
            shown = Songs.filter(files, freeText);
            freeFor = "?";
            freeTypedAt = 0;
            return;
        }
        // Typing stamps freeTypedAt; once 450 ms pass with no new key, the stamp is cleared and
        // the key below may change.
        if (freeTypedAt != 0 && System.currentTimeMillis() - freeTypedAt > 450) freeTypedAt = 0;

        // Typed text takes priority over the chip, and surrounding spaces are ignored, so "lofi"
        // and " lofi " share a key.
        String key = freeText.isBlank() ? "chip " + freeChip : "text " + freeText.trim();
        // The timer owns the search; the key only moves once it fires.
        if (freeTypedAt == 0 && !key.equals(freeFor)) {
            freeFor = key;
            // The old list is cleared so results from the previous key are not shown while the new
            // ones load.
            free = List.of();
            loadFree(true);
        }
        shown = free;
    }

    /**
     * Fetches one page of remote free music, either from the start (fresh) or from freeOffset, and
     * merges it into free when the reply is still current.
     */
    private void loadFree(boolean fresh) {
        // Bumping the counter makes any reply still in flight stale.
        int mine = ++freeRequest;
        int from = fresh ? 0 : freeOffset;
        freeLoading = true;
        freeEnd = false;
        Consumer<FreeMusic.Page> ok = page -> field_22787.execute(() -> {
            if (mine != freeRequest) return;
            freeLoading = false;
            freeEnd = page.end();
            // The offset advances by 50 per page whatever the page size: a page loaded from 50
            // sets the next start to 100.
            freeOffset = from + FreeMusic.PAGE;
            // Merges by track id and keeps the first entry for each id, so a song repeated across
            // pages appears once, in its first position.
            LinkedHashMap<String, SpotifyApi.Track> all = new LinkedHashMap<>();
            if (!fresh) for (var t : free) all.put(t.id(), t);
            for (var t : page.songs()) all.putIfAbsent(t.id(), t);
            free = List.copyOf(all.values());
        });
        Consumer<String> fail = why -> field_22787.execute(() -> {
            if (mine != freeRequest) return;
            freeLoading = false;
            freeEnd = true; // don't keep knocking on a broken site
            say(why, true);
        });
        // With no text, the chip's genre picks the popular list; otherwise the trimmed text is
        // searched.
        if (freeText.isBlank()) FreeMusic.popular(GENRE[freeChip], from, ok, fail);
        else FreeMusic.search(freeText.trim(), from, ok, fail);
    }

    /** The one row that's playing, in either tab. */
    private static boolean active(SpotifyApi.Track t, Music.Song now) {
        // On the Free Music tab a row is lit only for in-game playback; on the other tabs only
        // when in-game playback is off, so a song is never lit on both.
        return tab == 2 ? Music.inGame() && Player.isCurrent(t) : !Music.inGame() && Songs.playing(t, now);
    }

    /**
     * Rebuilds the Songs tab list only when the chip, the filter or the number of likes changed
     * since the last build.
     */
    private void refresh() {
        // Including the likes count makes the list rebuild when the liked-songs reply arrives.
        String key = chip + "|" + filter + "|" + likes.size();
        if (key.equals(shownFor) && wasTab == 0) return;
        wasTab = 0;
        shownFor = key;
        List<SpotifyApi.Track> base = chip == FILES ? likes : Songs.all();
        // Year chips keep years in a half-open range: 2020s is 2020 and later, 2010s is 2010 to
        // 2019, 2000s is 2000 to 2009, Older is 1 to 1999. A year of 0 matches no year chip; a
        // 2015 song appears only under 2010s.
        if (chip > FILES) {
            int from = chip == 2 ? 2020 : chip == 3 ? 2010 : chip == 4 ? 2000 : 1;
            int to = chip == 2 ? 9999 : chip == 3 ? 2020 : chip == 4 ? 2010 : 2000;
            base = base.stream().filter(t -> t.year() >= from && t.year() < to).toList();
        }
        shown = Songs.filter(base, filter);
    }

    private void askLikes() {
        // Asks at most once while connected; a failure clears likesAsked so clicking the chip
        // again retries.
        if (!SpotifyApi.connected() || likesAsked) return;
        loading = true;
        likesAsked = true;
        SpotifyApi.likes(part -> field_22787.execute(() -> { likes = part; loading = false; }),
                why -> field_22787.execute(() -> { loading = false; likesAsked = false; say(why, true); }));
    }

    // --- Columns -----------------------------------------------------------

    private static int albumAt(int w) {
        // The album column starts at 54% of the panel width: 356 units on a 660-wide panel.
        return w * 54 / 100;
    }

    private void columns(class_332 g, int x, int y, int w) {
        UI.text(g, "#", x + 22, y, MUTED);
        UI.text(g, "Title", x + 40, y, MUTED);
        UI.text(g, tab == 2 ? "Genre" : "Album", x + albumAt(w), y, MUTED);
        UI.text(g, "Year", x + w - 94, y, MUTED);
        UI.icon(g, "clock", x + w - 34, y - 1, 9, MUTED);
    }

    /**
     * Draws only the rows that fall in the visible band, each with number or play icon, cover,
     * title, artist, album, year and length, and adds a click action for each.
     */
    private void rows(class_332 g, int mx, int my, List<SpotifyApi.Track> list, int x, int top, int w, int bottom, double off) {
        Music.Song now = Music.song();
        g.method_44379(x, top, x + w + 2, bottom + 2);
        // Starts at the first row that can be visible: with off 60 and rows 26 tall, row 2 is
        // first, drawn 8 units above the top and cut off.
        int first = Math.max(0, (int) (off / ROW));
        for (int i = first; i < list.size(); i++) {
            int ry = top + i * ROW - (int) off;
            if (ry >= bottom) break;
            var t = list.get(i);
            // Hover also requires the pointer to be inside the list band, so a row scrolled under
            // the toolbar is not lit.
            boolean hot = my >= top && my < bottom && Render2D.inside(mx, my, x + 8, ry, w - 20, ROW);
            boolean on = active(t, now);
            if (hot) Render2D.round(g, x + 8, ry, w - 20, ROW, 4, HOVER);

            if (hot) UI.icon(g, on && now.playing() ? "pause" : "play", x + 20, ry + 9, 8, TEXT);
            else {
                String n = String.valueOf(i + 1);
                UI.text(g, n, x + 28 - UI.w(n), ry + 9, on ? GREEN : MUTED);
            }

            class_2960 art = Covers.get(t.cover());
            if (art != null) g.method_25291(class_10799.field_56883, art, x + 40, ry + 3, 0.0F, 0.0F, 20, 20, 20, 20, 0xFFFFFFFF);
            else Render2D.round(g, x + 40, ry + 3, 20, 20, 3, 0xFF333333);

            // Title and artist get the space between the text start at 66 and the album column,
            // less an 8-unit gap.
            int room = albumAt(w) - 66 - 8;
            UI.bold(g, Friends.fit(t.title(), room), x + 66, ry + 4, on ? GREEN : TEXT);
            UI.text(g, Friends.fit(t.artist(), room), x + 66, ry + 14, MUTED);

            UI.text(g, Friends.fit(t.album(), w - 94 - albumAt(w) - 8), x + albumAt(w), ry + 9, MUTED);
            if (t.year() > 0) UI.text(g, String.valueOf(t.year()), x + w - 94, ry + 9, MUTED);
            if (t.duration() > 0) {
                String len = Music.time(t.duration());
                UI.text(g, len, x + w - 24 - UI.w(len), ry + 9, MUTED);
            }

            int at = i;
            // The hit covers only the visible part of the row, so a partly hidden row cannot take
            // clicks meant for the toolbar above.
            int y0 = Math.max(ry, top), y1 = Math.min(ry + ROW, bottom);
            if (y1 > y0) hits.add(new Hit(x + 8, y0, w - 20, y1 - y0, v -> {
                // Clicking the row that is already active toggles play or pause instead of
                // starting it again.
                if (on) Music.toggle();
                else start(list, at);
            }));
        }
        g.method_44380();
    }

    /**
     * Starts playback of the list at the given row: in-game on the Free Music tab, through the
     * connected account on other tabs, or by opening the song by id otherwise; an out-of-range
     * index, as for an empty list, does nothing.
     */
    private void start(List<SpotifyApi.Track> list, int at) {
        if (at >= list.size()) return;
        SpotifyApi.Track t = list.get(at);
        say("Playing " + Friends.fit(t.title(), 180), false);
        if (tab == 2) Music.playInGame(list, at);
        else if (SpotifyApi.connected()) SpotifyApi.play(list, at, why -> field_22787.execute(() -> say(why, true)));
        else Music.play(t.id());
    }

    /**
     * Draws the scrollbar and follows a dragged thumb. The thumb is sized to
     * how much is showing. Returns the clamped scroll.
     */
    private double scrollbar(class_332 g, int mx, int my, int x, int top, int bottom, double at) {
        // Clamps first, so a list that became shorter never stays scrolled past its end.
        at = Math.max(0, Math.min(maxScroll, at));
        if (maxScroll <= 0) return at;
        trackY = top + 2;
        trackH = bottom - top - 4;
        // The thumb is the visible share of the track, at least 18 units: a 300 track with 300 to
        // scroll gives 150.
        thumbH = Math.max(18, trackH * trackH / (trackH + maxScroll));
        // While dragging, the thumb top follows the pointer minus the grab offset, and its place
        // on the track is mapped back to a scroll between 0 and maxScroll.
        if (grab >= 0) at = Math.max(0, Math.min(maxScroll, (vy - grab - trackY) / (trackH - thumbH) * maxScroll));
        int ty = trackY + (int) (at / maxScroll * (trackH - thumbH));
        boolean hot = grab >= 0 || Render2D.inside(mx, my, x - 4, trackY, 10, trackH);
        Render2D.round(g, x, ty, 4, thumbH, 2, hot ? 0xCCFFFFFF : 0x55FFFFFF);
        // Clicking on the thumb keeps the pointer's offset in it; clicking elsewhere on the track
        // uses half the thumb height, so the thumb jumps to centre on the pointer.
        hits.add(new Hit(x - 4, trackY, 10, trackH, v -> grab = vy >= ty && vy < ty + thumbH ? vy - ty : thumbH / 2.0));
        return at;
    }

    /**
     * Draws a search box with a caret that blinks every 500 ms; an empty value shows the hint with
     * the caret before it.
     */
    private void field(class_332 g, int x, int y, int w, int h, String value, String hint) {
        boolean caret = System.currentTimeMillis() / 500 % 2 == 0;
        Render2D.round(g, x, y, w, h, 5, HOVER);
        UI.icon(g, "search", x + 5, y + (h - 9) / 2, 9, MUTED);
        int ty = y + (h - 8) / 2;
        if (value.isEmpty()) {
            UI.text(g, hint, x + 20, ty, FAINT);
            if (caret) g.method_25294(x + 18, ty - 1, x + 19, ty + 9, 0xFFFFFFFF);
            return;
        }
        // Slide the text so the newest letter is always on screen, not offscreen.
        String end = value;
        while (UI.w(end) > w - 26 && end.length() > 1) end = end.substring(1);
        // Leading characters were dropped until the rest fits in the box width minus 26.
        UI.text(g, end, x + 18, ty, 0xFFFFFFFF);
        if (caret) {
            int cx = x + 19 + UI.w(end);
            g.method_25294(cx, ty - 1, cx + 1, ty + 9, 0xFFFFFFFF);
        }
    }

    // --- Find --------------------------------------------------------------

    private void find(class_332 g, int mx, int my, int x, int top, int w, int bottom) {
        // Draws the search view: the query box, results as rows, its own scrollbar, automatic
        // loading of more results and the disconnect link.
        field(g, x + 12, top + 2, w - 24, 20, query, "What do you want to play?");
        int listTop = top + 44;
        int end = bottom - 14;
        if (!results.isEmpty()) columns(g, x, top + 31, w);
        g.method_25294(x + 14, listTop - 1, x + w - 14, listTop, 0x22FFFFFF);
        rows(g, mx, my, results, x, listTop, w, end, findScroll);
        // "Searching" covers both a fetch in flight and the typing delay; "No songs found" only
        // shows once the trimmed query equals the last query searched.
        if (results.isEmpty()) UI.center(g, query.isBlank() ? "Type to search every song on Spotify"
                : loading || typedAt != 0 ? "Searching" : searched.equals(query.trim()) ? "No songs found" : "Press Enter to search",
                x + w / 2, listTop + 20, MUTED);

        // Unlike the Songs tab, there is no banner, so only the rows count toward the scroll
        // height.
        maxScroll = Math.max(0, results.size() * ROW - (end - listTop));
        findScroll = scrollbar(g, mx, my, x + w - 6, listTop, end, findScroll);
        // Loads another page once scrolled within one row of the end, only after a full last page
        // and only while fewer than 50 results are held.
        if (more && !loading && results.size() < MOST && maxScroll > 0 && findScroll >= maxScroll - ROW) search(true);

        UI.text(g, "Songs from Spotify", x + 14, bottom - 11, FAINT);
        String out = "Disconnect";
        int ox = x + w - 14 - UI.w(out);
        UI.text(g, out, ox, bottom - 11, Render2D.inside(mx, my, ox, bottom - 13, UI.w(out), 12) ? 0xFFFF8080 : FAINT);
        hits.add(new Hit(ox, bottom - 13, UI.w(out), 12, v -> {
            SpotifyApi.disconnect();
            // Clearing likes and likesAsked lets the liked songs be fetched again after
            // reconnecting.
            results = likes = List.of();
            likesAsked = false;
            searched = query = "";
        }));
    }

    /**
     * Runs a search for the trimmed query: next appends the page starting at the current result
     * count, otherwise the results are replaced and the scroll goes back to the top.
     */
    private void search(boolean next) {
        String q = query.trim();
        if (q.isEmpty()) {
            results = List.of();
            searched = "";
            return;
        }
        // A repeat of the query already searched is skipped unless more results are wanted.
        if (!next && q.equals(searched)) return;
        int mine = ++request;
        int offset = next ? results.size() : 0;
        loading = true;
        SpotifyApi.search(q, offset, found -> field_22787.execute(() -> {
            if (mine != request) return;
            loading = false;
            searched = q;
            // A full page of 10 means more may follow; two full pages give 20 results and the next
            // request starts at offset 20.
            more = found.size() == 10;
            if (next) {
                List<SpotifyApi.Track> all = new ArrayList<>(results);
                all.addAll(found);
                results = List.copyOf(all);
            } else {
                results = List.copyOf(found);
                findScroll = 0;
            }
        }), why -> field_22787.execute(() -> {
            if (mine != request) return;
            loading = false;
            more = false;
            // Recording the failed query stops the view asking the user to press Enter for it
            // again.
            searched = q;
            say(why, true);
        }));
    }

    // --- Setup -------------------------------------------------------------

    private void setup(class_332 g, int mx, int my, int x, int y, int w) {
        // Draws four numbered setup steps, each with a button; step labels change once a client id
        // is saved or while signing in.
        UI.bold(g, "Search every song on Spotify", x + 2, y, TEXT);
        UI.text(g, "One-time setup, needs Spotify Premium. The Songs tab works without it.", x + 2, y + 13, MUTED);

        boolean id = SpotifyApi.hasClientId();
        step(g, mx, my, x, y + 30, w, "1", "Create an app on Spotify's site, tick Web API", "Open site",
                v -> Music.open("https://developer.spotify.com/dashboard"));
        step(g, mx, my, x, y + 56, w, "2", "Use this as its Redirect URI", "Copy link", v -> {
            field_22787.field_1774.method_1455(SpotifyApi.REDIRECT);
            say("Copied " + SpotifyApi.REDIRECT, false);
        });
        // The button reads the clipboard; setClientId decides whether it is accepted and the note
        // reports either way.
        step(g, mx, my, x, y + 82, w, "3", id ? "Client ID saved" : "Copy the app's Client ID, then paste it here", id ? "Change" : "Paste", v -> {
            if (SpotifyApi.setClientId(field_22787.field_1774.method_1460())) say("Client ID saved", false);
            else say("Copy the Client ID first (32 letters and numbers)", true);
        });
        boolean wait = SpotifyApi.connecting();
        // While signing in, the same button cancels; otherwise it needs a saved client id, and the
        // callback's null value means the connection succeeded.
        step(g, mx, my, x, y + 108, w, "4", wait ? "Finish signing in in your browser" : "Sign in to Spotify in your browser", wait ? "Cancel" : "Connect", v -> {
            if (wait) SpotifyApi.cancelConnect();
            else if (!id) say("Do step 3 first", true);
            else SpotifyApi.connect(why -> field_22787.execute(() -> say(why == null ? "Spotify connected" : why, why != null)));
        });
    }

    private void step(class_332 g, int mx, int my, int x, int y, int w, String n, String text, String label,
            DoubleConsumer r) {
        // A card with a round number badge, the text cut to leave 110 units for the badge and
        // button, and the button on the right.
        Render2D.round(g, x, y, w, 23, 5, CARD);
        Render2D.round(g, x + 6, y + 5, 13, 13, 6, 0xFF3A3A3A);
        UI.center(g, n, x + 13, y + 8, 0xFFFFFFFF);
        UI.text(g, Friends.fit(text, w - 110), x + 26, y + 8, TEXT);
        button(g, mx, my, x + w - 74, y + 3, 70, 17, label, r);
    }

    /**
     * Draws a rounded green button, lighter under the pointer, and registers its action over the
     * whole button.
     */
    private void button(class_332 g, int mx, int my, int x, int y, int w, int h, String label, DoubleConsumer r) {
        Render2D.round(g, x, y, w, h, h / 2, Render2D.inside(mx, my, x, y, w, h) ? GREEN_HOT : GREEN);
        UI.centerBold(g, label, x + w / 2, y + (h - 8) / 2, 0xFF000000);
        hits.add(new Hit(x, y, w, h, r));
    }

    // --- Player ------------------------------------------------------------

    private void player(class_332 g, int mx, int my, int x, int y, int w) {
        // Draws the playback bar: the current song with cover, the previous, play and next
        // controls, a seek bar, and a volume slider for in-game playback.
        Render2D.round(g, x, y, w, PLAYER, 8, 0xFF000000);
        // Square the top so the bar looks attached to the page, not floating.
        g.method_25294(x, y, x + w, y + 8, 0xFF000000);
        Music.Song song = Music.song();
        if (song == null) {
            UI.bold(g, "Nothing is playing", x + 14, y + 13, TEXT);
            UI.text(g, tab == 2 ? "Pick a song" : "Pick a song, or start one in Spotify", x + 14, y + 25, MUTED);
            // Free Music keeps its volume slider even with nothing playing.
            if (tab == 2) volume(g, mx, my, x + w - 104, y + 21);
            else button(g, mx, my, x + w - 100, y + 14, 86, 18, "Open Spotify", v -> Music.open("spotify:"));
            return;
        }

        if (Music.cover() != null) g.method_25291(class_10799.field_56883, Music.cover(), x + 8, y + 7, 0.0F, 0.0F, 32, 32, 32, 32, 0xFFFFFFFF);
        else Render2D.round(g, x + 8, y + 7, 32, 32, 4, 0xFF333333);
        // The song text gets 30% of the width on the left; on a 660-wide bar that is 198, leaving
        // a seek bar from x + 224 that is 212 units wide.
        int side = w * 3 / 10;
        UI.bold(g, Friends.fit(song.title(), side - 52), x + 47, y + 12, TEXT);
        UI.text(g, Friends.fit(song.artist(), side - 52), x + 47, y + 24, MUTED);

        int cx = x + w / 2;
        control(g, mx, my, cx - 34, y + 7, "prev", v -> Music.previous());
        boolean hot = Render2D.inside(mx, my, cx - 9, y + 6, 18, 18);
        Render2D.round(g, cx - 9, y + 6, 18, 18, 9, hot ? 0xFFFFFFFF : 0xFFE6E6E6);
        UI.icon(g, song.playing() ? "pause" : "play", cx - 4, y + 11, 8, 0xFF000000);
        hits.add(new Hit(cx - 9, y + 6, 18, 18, v -> Music.toggle()));
        control(g, mx, my, cx + 18, y + 7, "next", v -> Music.next());

        long at = Music.position();
        // During in-game loading the elapsed time shows "..." instead of a number.
        String a = Music.inGame() && Player.loading() ? "..." : Music.time(at), b = Music.time(song.duration());
        int lx = x + side + 26;
        int lw = w - 2 * (side + 26);
        int ly = y + 33;
        UI.text(g, a, lx - 5 - UI.w(a), ly - 2, MUTED);
        UI.text(g, b, lx + lw + 5, ly - 2, MUTED);
        boolean over = Render2D.inside(mx, my, lx, ly - 4, lw, 12);
        // The filled part is proportional: 90,000 ms into a 180,000 ms song on a 212-wide bar
        // fills 106; a zero or negative length fills nothing.
        int fill = song.duration() <= 0 ? 0 : (int) (lw * at / song.duration());
        Render2D.round(g, lx, ly, lw, 4, 2, 0xFF4D4D4D);
        if (fill >= 2) Render2D.round(g, lx, ly, Math.max(4, fill), 4, 2, over ? GREEN : TEXT);
        if (over) Render2D.round(g, lx + fill - 4, ly - 2, 8, 8, 4, TEXT);
        // The click x is turned into a share of the bar width and then into milliseconds.
        hits.add(new Hit(lx, ly - 4, lw, 12, v -> Music.seek((long) ((v - lx) / lw * song.duration()))));

        if (Music.inGame()) volume(g, mx, my, x + w - 104, y + 21);
        else UI.text(g, "Spotify", x + w - 14 - UI.w("Spotify"), y + 19, FAINT);
    }

    /**
     * Draws the in-game volume slider, 74 units wide after the icon, and sets the volume while it
     * is being dragged.
     */
    private void volume(class_332 g, int mx, int my, int x, int y) {
        // Not up yet: nothing to adjust.
        if (SongPlayer.instance == null) return;
        int lx = x + 16, lw = 74;
        // The pointer's distance along the track maps to 0 to 100: 37 units in gives 50.
        if (volumeDrag) SongPlayer.instance.volume.set((mx - lx) * 100.0 / lw);
        int fill = (int) (lw * SongPlayer.instance.volume.get() / 100.0);
        boolean hot = volumeDrag || Render2D.inside(mx, my, lx - 2, y - 4, lw + 4, 12);
        UI.icon(g, "volume", x, y - 4, 11, MUTED);
        Render2D.round(g, lx, y, lw, 4, 2, 0xFF4D4D4D);
        if (fill >= 2) Render2D.round(g, lx, y, Math.max(4, fill), 4, 2, hot ? GREEN : TEXT);
        if (hot) Render2D.round(g, lx + fill - 4, y - 2, 8, 8, 4, TEXT);
        // Stays grabbed until the mouse is released.
        hits.add(new Hit(lx - 2, y - 4, lw + 4, 12, v -> volumeDrag = true));
    }

    private void control(class_332 g, int mx, int my, int x, int y, String icon, DoubleConsumer r) {
        UI.icon(g, icon, x + 3, y + 3, 10, Render2D.inside(mx, my, x, y, 16, 16) ? TEXT : MUTED);
        hits.add(new Hit(x, y, 16, 16, r));
    }

    // --- Input -------------------------------------------------------------

    @Override
    public boolean method_25402(class_11909 e, boolean doubled) {
        // Only the first mouse button is handled; the position is divided by the scale so it
        // matches the units the hits were stored in.
        if (e.method_74245() != 0) return false;
        double mx = e.comp_4798() / s, my = e.comp_4799() / s;
        vy = my;
        // Walking backwards gives the most recently drawn hit priority, and only one action runs
        // per click.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit hit = hits.get(i);
            if (Render2D.inside(mx, my, hit.x(), hit.y(), hit.w(), hit.h())) {
                hit.click().accept(mx);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(class_11909 e) {
        // Releasing the button ends both the scrollbar drag and the volume drag.
        grab = -1;
        volumeDrag = false;
        return super.method_25406(e);
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // Each wheel step moves two rows (52 units), clamped by the maxScroll from the last frame.
        if (tab == 0) songsScroll = Math.max(0, Math.min(maxScroll, songsScroll - vertical * ROW * 2));
        else if (tab == 2) freeScroll = Math.max(0, Math.min(maxScroll, freeScroll - vertical * ROW * 2));
        else findScroll = Math.max(0, Math.min(maxScroll, findScroll - vertical * ROW * 2));
        return true;
    }

    private boolean canType() {
        // The search box only exists once connected, so before that typing is ignored on that tab.
        return tab != 1 || SpotifyApi.connected();
    }

    private String typed() {
        return tab == 0 ? filter : tab == 2 ? freeText : query;
    }

    /**
     * Stores new text for the active tab: the Songs filter applies on the next draw, while the
     * free text and search query each start a 450 ms wait before they are fetched.
     */
    private void type(String now) {
        if (tab == 0) {
            filter = now;
            // Keeps the banner position but brings the rows back to the top while typing.
            songsScroll = Math.min(songsScroll, HERO);
        } else if (tab == 2) {
            freeText = now;
            freeScroll = Math.min(freeScroll, HERO);
            freeTypedAt = System.currentTimeMillis();
        } else {
            query = now;
            typedAt = System.currentTimeMillis();
            // Clear instantly, a query that fired mid-flight shouldn't linger.
            if (query.isBlank()) {
                typedAt = 0;
                // Bumping the counter drops any reply still on its way, so the cleared results
                // stay empty.
                request++;
                loading = false;
                results = List.of();
                searched = "";
            }
        }
    }

    @Override
    public void method_25393() {
        super.method_25393();
        Compat.typing(this);
    }

    public boolean method_25400(class_11905 e) {
        // A character is appended only while the text is under 100 characters, so typed text can
        // reach 100 and no more.
        if (e.method_74227() && canType()) {
            // Typed text is capped at 100 characters.
            if (typed().length() < 100) type(typed() + e.method_74226());
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25404(class_11908 e) {
        int key = e.comp_4795();
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        // Keys are still reported as handled when no field accepts text, so they go no further.
        if (!canType()) return true;
        boolean ctrl = Compat.isKeyDown(GLFW.GLFW_KEY_LEFT_CONTROL) || Compat.isKeyDown(GLFW.GLFW_KEY_RIGHT_CONTROL);
        String t = typed();

        if (key == GLFW.GLFW_KEY_BACKSPACE && !t.isEmpty()) { // by character, not byte
            // Control clears the whole field; otherwise the last code point is removed, so a
            // character made of two chars is removed whole.
            type(ctrl ? "" : t.substring(0, t.offsetByCodePoints(t.length(), -1)));
        } else if (key == GLFW.GLFW_KEY_V && ctrl) {
            // Line breaks and the section sign become spaces, and the joined text is cut to 100
            // characters.
            String all = t + field_22787.field_1774.method_1460().replaceAll("[\\r\\n§]", " ");
            type(all.substring(0, Math.min(100, all.length())));
        } else if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            // Enter skips the remaining wait for a pending free search; with none pending it plays
            // the shown list from the top, and on the search tab it searches at once.
            if (tab == 2 && freeChip != FILES && freeTypedAt != 0) freeTypedAt = 1; // now, not in half a second
            else if (tab != 1) start(shown, 0);
            else {
                typedAt = 0;
                search(false);
            }
        }
        return true;
    }

    @Override
    public void method_25419() {
        // Closing shows the screen this one was opened from.
        field_22787.method_1507(parent);
    }

    public boolean method_25421() {
        return false;
    }
}
