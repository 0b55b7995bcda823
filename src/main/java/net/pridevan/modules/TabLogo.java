/*
 * Adds a logo in front of tab list rows of players whom the client's API reports as users. Every
 * 20 ticks onTick clears the per-row cache, gathers the tab players' ids and the usernames of
 * players who already get a logo, and, when allowed, sends the ids in one ask. The answer replaces
 * on and asked. decorate runs for each row as it is drawn, and caches its choice per player until
 * the next sweep. madeUpRow also gives the logo to a row whose shown name contains one such
 * username.
 */
package net.pridevan.modules;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_11719;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.pridevan.api.NitroApi;
import net.pridevan.module.Setting;

/**
 * Puts the Nitro logo in the tab list in front of players who use Nitro Client.
 *
 * Asks Nitro which players in the tab list use it. Rows whose shown name
 * carries the username of such a player get the logo as well.
 */
public class TabLogo extends net.pridevan.module.Module
{
	/** Ask again this often. */
	private static final int ASK_MS = 30_000;

	/** Ask this soon when players joined since the last ask. */
	private static final int ASK_NEW_MS = 4_000;

	/** At most this many ids go into one ask. */
	private static final int MAX = 1000;

	/** The logo: a character of the pridevan:tab font, white, without shadow. */
	private static final class_2561 LOGO = class_2561
		.method_43470("\uE000 ")
		.method_27696(class_2583.field_24360
			.method_27704(new class_11719.class_11721(class_2960.method_60655("pridevan", "tab")))
			.method_36139(0xFFFFFF)
			.method_65302(0)
			.method_10978(false).method_10982(false).method_36141(false)
			.method_36140(false).method_30938(false));

	/**
	 * Read by nitro for your own ids, which skip the server's answer.
	 */
	private final Setting.Bool self = add(
		new Setting.Bool("self", "Show on yourself too", true));

	/** Server-confirmed Nitro players. */
	private Set<UUID> on = Set.of();

	/** Who was in the last ask, so new players are asked about sooner. */
	private Set<UUID> asked = Set.of();

	/** Usernames of tab players who get a logo, for matching shown names. */
	private Map<String, UUID> names = Map.of();

	/** Whether each player's row gets a logo, cleared every 20 ticks. */
	private final Map<UUID, Boolean> rows = new HashMap<>();

	/**
	 * lastAsk is when the last ask was sent; waitUntil holds off any ask after a failed one.
	 */
	private long lastAsk, waitUntil;

	/**
	 * True while an ask is in flight, so a sweep never sends a second one.
	 */
	private boolean asking;

	private int ticks;

	public TabLogo()
	{
		super("tablogo", "Tab Logo",
			"Shows the Nitro logo in the tab list in front of players who use Nitro Client.",
			Category.VISUAL, "TAB", true);
	}

	@Override
	public void onTick()
	{
		if (++ticks % 20 != 0)
			return;

		// The logo is decided while each row is drawn, so redo it from here
		rows.clear();

		class_634 net = mc.method_1562();
		if (net == null)
		{
			// Without a connection everything learned is forgotten, so a new server starts from
			// nothing.
			on = asked = Set.of();
			names = Map.of();
			return;
		}

		Set<UUID> here = new HashSet<>();
		Map<String, UUID> byName = new HashMap<>();
		for (class_640 p : net.method_2880())
		{
			UUID id = p.method_2966().id();
			// Only the first 1000 ids go into the ask, but every row is still matched through
			// nitro.
			if (here.size() < MAX)
				here.add(id);
			// Built from the current on set, so names follow the last answer.
			if (nitro(id))
				byName.put(p.method_2966().name(), id);
		}
		names = byName;

		long now = System.currentTimeMillis();
		if (asking || now < waitUntil)
			return;
		// If every id here was in the last ask, the wait is 30 s, otherwise 4 s; a player joining
		// 5 s after an ask is asked about at the next sweep.
		if (now - lastAsk < (asked.containsAll(here) ? ASK_MS : ASK_NEW_MS))
			return;
		ask(here, now);
	}

	private void ask(Set<UUID> here, long now)
	{
		// Both are set before sending so the next sweeps neither send again nor count the wait
		// from too early.
		asking = true;
		lastAsk = now;
		JsonArray ids = new JsonArray();
		for (UUID u : here)
			ids.add(NitroApi.undash(u));
		JsonObject body = new JsonObject();
		body.add("uuids", ids);

		NitroApi.authed("/api/ingame", body).whenComplete((json, err) -> mc.execute(() ->
		{
			asking = false;
			if (err != null)
			{
				NitroApi.ApiError ae = NitroApi.apiError(err);
				// An error with status 0 or 404 holds asks off for 300,000 ms; any other error
				// holds them off for 30,000 ms.
				waitUntil = System.currentTimeMillis() + (ae != null && (ae.status == 0 || ae.status == 404) ? ASK_MS * 10 : ASK_MS);
				return;
			}

			Set<String> yes = new HashSet<>();
			for (JsonElement e : json.getAsJsonArray("on"))
				yes.add(e.getAsString());

			Set<UUID> found = new HashSet<>();
			// The answer is matched against the undashed ids that were sent; ids in the answer
			// that were not asked about are ignored.
			for (UUID u : here)
				if (yes.contains(NitroApi.undash(u)))
					found.add(u);
			on = found;
			// Kept so the next sweeps can tell whether new players have joined since.
			asked = here;
		}));
	}

	/** Whether this player gets a logo. Yourself follows a setting. */
	private boolean nitro(UUID id)
	{
		// An id counts as yours if it equals either of two ids, each checked for null first; for
		// those the self setting decides alone.
		if (mc.method_1548() != null && id.equals(mc.method_1548().method_44717())
			|| mc.field_1724 != null && id.equals(mc.field_1724.method_5667()))
			return self.get();
		return on.contains(id);
	}

	/**
	 * Puts the logo in front of a tab list row.
	 *
	 * A row also gets it when its shown name carries exactly one username of a
	 * player with a logo and not the row's own username.
	 */
	public class_2561 decorate(class_640 info, class_2561 base)
	{
		// With the module off, or with no text, the row is left as it is.
		if (!isEnabled() || base == null)
			return base;
		// Computed once per player per sweep, rows redraw every frame
		return rows.computeIfAbsent(info.method_2966().id(), id ->
			nitro(id) || madeUpRow(info)) ? class_2561.method_43473().method_10852(LOGO).method_10852(base) : base;
	}

	private boolean madeUpRow(class_640 info)
	{
		class_2561 shown = info.method_2971();
		if (shown == null || names.isEmpty())
			return false;
		UUID name = null;
		// Formatting codes (a section sign and the character after it) are removed, then the name
		// is split on anything other than letters, digits and underscore; "[VIP] Steve_2" gives
		// "", "VIP" and "Steve_2".
		for (String word : shown.getString().replaceAll("\u00a7.", "").split("[^A-Za-z0-9_]+"))
		{
			if (word.isEmpty())
				continue;
			// A row that shows its own username is judged only by its own player, through nitro.
			if (word.equals(info.method_2966().name()))
				return false; // The row shows its own username
			UUID claimed = names.get(word);
			// Two different usernames in one row give no logo
			if (claimed != null)
			{
				// A row showing "Alex" and "Steve" who both get logos gets none; the same name
				// twice still counts as one.
				if (name != null && !name.equals(claimed))
					return false;
				name = claimed;
			}
		}
		return name != null;
	}
}
