package com.fenrelia.koocan.bean.event;

/**
 * Sticky EventBus notice between pages; type names what changed ("live_fav", "live_order",
 * "cancel_pop", "hot_fav_update").
 */
public class BroadCastEvent {

    private String type;

    public BroadCastEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
