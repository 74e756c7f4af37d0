/*
 * Integer codes for player states, shared by classes that implement or reference this interface.
 */
package com.kb.moudle;

public interface KbMediaplayerState {
	public static final int PLAYER_PLAYING = 1;
	public static final int PLAYER_DUANLIU = 2;
	public static final int PLAYER_PASUE = 0;

}
