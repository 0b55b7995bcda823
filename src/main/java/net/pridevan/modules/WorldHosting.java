/*
 * Registers a utility module for hosting a singleplayer world for friends, with two public
 * switches: friends may join without an invite, and a direct connection is used.
 */
package net.pridevan.modules;

import net.pridevan.module.Setting;

/** Host your singleplayer world for Nitro friends. */
public class WorldHosting extends net.pridevan.module.Module
{
	public final Setting.Bool friends = add(new Setting.Bool(
		"friends", "Friends can join without an invite", true));

	public final Setting.Bool direct = add(new Setting.Bool(
		"direct", "Direct connection (less lag, shows your IP to friends you play with)", true));

	public WorldHosting()
	{
		super("worldhost", "World Hosting",
			"Host your singleplayer world for your Nitro friends. Open a world, press Esc, then Host World.",
			Category.UTILITY, "HOST", true);
	}
}
