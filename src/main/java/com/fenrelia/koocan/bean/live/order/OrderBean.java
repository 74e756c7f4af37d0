/*
 * Each row is built by one of two constructors, and isHeader tells the list which of the fields
 * are filled.
 */
package com.fenrelia.koocan.bean.live.order;

import com.fenrelia.koocan.db.LiveOrder;

/**
 * A row of the reminder list: either a channel header (title, alias, channel_name) or one
 * reminder under it.
 */
public class OrderBean {

    private boolean isHeader;
    private String title;
    private String alias;
    private String channel_name;
    private LiveOrder liveChannel;

    /**
     * Header row: liveChannel stays null, and isHeader is stored exactly as the caller passes it.
     */
    public OrderBean(boolean isHeader, String title, String alias, String channel_name) {
        this.isHeader = isHeader;
        this.title = title;
        this.alias = alias;
        this.channel_name = channel_name;
    }

    /**
     * Reminder row: isHeader stays false and title, alias and channel_name stay null, so callers
     * check isHeader before reading them.
     */
    public OrderBean(LiveOrder liveChannel) {
        this.liveChannel = liveChannel;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public String getTitle() {
        return title;
    }

    public String getAlias() {
        return alias;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public LiveOrder getLiveChannel() {
        return liveChannel;
    }
}
