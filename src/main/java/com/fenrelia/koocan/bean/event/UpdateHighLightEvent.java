package com.fenrelia.koocan.bean.event;

/**
 * EventBus notice from the live player to the channel lists: highlight the channel now playing.
 */
public class UpdateHighLightEvent {

    private String program_code;
    private int position;

    public UpdateHighLightEvent(String program_code, int position) {
        this.program_code = program_code;
        this.position = position;
    }

    public String getProgram_code() {
        return program_code;
    }
}
