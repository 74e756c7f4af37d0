/*
 * Distinct int codes for the player's preparing, playing and paused states.
 */
package com.kb.moudle;

public class IjkPlayerEvent {
    public final static int PLAYER_PREPARING = 0x1;
    public final static int PLAYER_PLAYING = 0x2;
    public final static int PLAYER_PAUSE = 0x3;
}
