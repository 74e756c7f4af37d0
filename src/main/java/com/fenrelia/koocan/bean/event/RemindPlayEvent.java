package com.fenrelia.koocan.bean.event;

/**
 * Sticky EventBus notice that a reminded live channel is to be played; the channel code is kept
 * in the preference live_last_play_chanel.
 */
public class RemindPlayEvent {
}
