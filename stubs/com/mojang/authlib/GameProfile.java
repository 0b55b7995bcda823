/* Stand-in for the game's player profile (GameProfile): id and name. */
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
