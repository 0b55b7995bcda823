/*
 * Shows a panel with the current song's artist and title, its cover and a progress bar with
 * elapsed and total time, and lets the player open a music screen and set the music volume. The
 * constructor stores the module in the static instance and points Player.volume at the volume
 * slider. onTick calls Music.want on every tick. hidden decides whether the panel shows at all.
 * render reads the song and position from Music on every frame and uses a sample song when none
 * plays.
 */
package net.pridevan.modules;

import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.pridevan.gui.MusicScreen;
import net.pridevan.gui.Render2D;
import net.pridevan.module.HudModule;
import net.pridevan.module.Setting;
import net.pridevan.music.Music;
import net.pridevan.music.Player;

/** Now playing: title, cover and progress of the current song. */
public class SongPlayer extends HudModule
{
	/**
	 * Panel height in pixels, equal to the 32-pixel cover so the cover fills the panel from top to
	 * bottom.
	 */
	private static final int H = 32;

	final Setting.Slider wide = add(
		new Setting.Slider("width", "Width", 160, 110, 260, 5, ""));

	final Setting.Bool art = add(
		new Setting.Bool("cover", "Show cover", true));

	final Setting.Bool paused = add(
		new Setting.Bool("paused", "Show while paused", true));

	final Setting.Action player = add(new Setting.Action(
		"open", "Search and play songs", () -> "Open player",
		() -> false, "", () -> mc.method_1507(new MusicScreen(mc.field_1755))));

	public final Setting.Slider volume = add(new Setting.Slider(
		"volume", "In-game music volume", 50, 0, 100, 1, "%"));

	public static SongPlayer instance;

	public SongPlayer()
	{
		super("music", "Song Player",
			"Shows the playing song. Press K for songs, search and free music. Beta.",
			"SONG", true, 0.4, 0.020);
		instance = this;
		// The slider is read each time the supplier is called, so a change applies without
		// assigning again; the slider at 50 gives 0.5.
		Player.volume = () -> volume.get().doubleValue() / 100.0;
	}

	@Override
	public void onTick()
	{
		Music.want();
	}

	@Override
	public boolean hidden()
	{
		Music.Song song = Music.song();
		// With no song the panel is always hidden; a paused song hides it only when "Show while
		// paused" is off.
		return song == null || (!song.playing() && !paused.get());
	}

	@Override
	public void render(class_332 g, boolean preview)
	{
		Music.Song song = Music.song();
		// The sample song lets the panel be laid out and previewed when nothing plays.
		if (song == null)
			song = new Music.Song("Song title", "Artist", "", 174_000, false);
		// A fake song always plays for the preview, so it carries a fake position too
		long pos = Music.song() == null ? 54_000 : Music.position();

		// Size is taken from the settings on every frame, so a width change shows on the next
		// frame.
		width = wide.get().intValue();
		height = H;
		if (background.get())
			Render2D.round(g, 0, 0, width, H, 3, 0x8C0B0E14);

		int left = 6;
		// When covers are on but none is loaded yet, a grey square keeps the text in the same
		// place.
		class_2960 cover = art.get() ? Music.cover() : null;
		if (art.get())
		{
			if (cover != null)
				g.method_25291(class_10799.field_56883, cover, 0, 0, 0, 0, 32, 32, 32, 32, -1);
			else
				Render2D.round(g, 0, 0, 32, 32, 3, 0x30FFFFFF);
			// Text starts past the 32-pixel cover, at 38 instead of 6.
			left = 6 + 32;
		}

		int right = width - 6;
		// Width of the text and bar area; at width 160 with a cover, right is 154, left is 38 and
		// cw is 116.
		int cw = right - left;
		int color = textColor();
		String text = song.artist().isEmpty() ? song.title()
			: song.artist() + " - " + song.title();

		int tw = mc.field_1772.method_1727(text);
		if (tw <= cw)
			g.method_51433(mc.field_1772, text, left, 5, color, shadow.get());
		else
		{
			// Long names scroll in a loop, with a gap between the copies
			int shift = (int) ((System.currentTimeMillis() / 40) % (tw + 24));
			g.method_44379(left, 3, right, 15);
			g.method_51433(mc.field_1772, text, left - shift, 5, color, shadow.get());
			g.method_51433(mc.field_1772, text, left - shift + tw + 24, 5, color, shadow.get());
			g.method_44380();
		}

		// Progress bar with both times under it
		float done = song.duration() <= 0 ? 0f : Math.min(1f,
			(float) pos / song.duration());
		g.method_25294(left, 18, right, 19, 0x50FFFFFF);
		g.method_25294(left, 18, left + Math.round(cw * done), 19, color);

		small(g, Music.time(pos), left, 23, color);

		String end = Music.time(song.duration());
		// The width is scaled by 0.75 to match small, so the total time ends flush with the bar's
		// right end.
		small(g, end, right - Math.round(mc.field_1772.method_1727(end) * 0.75f), 23, color);
	}

	/** Draws text a fourth smaller, for the little timers under the bar. */
	private void small(class_332 g, String s, int x, int y, int color)
	{
		// Push and pop keep the move and scale to this one string only.
		g.method_51448().pushMatrix();
		g.method_51448().translate(x, y);
		g.method_51448().scale(0.75f, 0.75f);
		g.method_51433(mc.field_1772, s, 0, 0, color, shadow.get());
		g.method_51448().popMatrix();
	}
}
