package com.xiaomi.gamecenter.sdk.entry;

/**
 * How the game center's login may go: signing in the stored account by itself, or asking the player.
 */
public enum LoginType {
    AUTO, MANUAL
}
