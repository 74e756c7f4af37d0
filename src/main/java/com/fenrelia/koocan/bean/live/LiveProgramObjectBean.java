package com.fenrelia.koocan.bean.live;

import java.util.List;

/**
 * The channels of one live category.
 */
public class LiveProgramObjectBean {

    private List<LiveProgramBean> channel_list;

    public List<LiveProgramBean> getChannel_list() {
        return channel_list;
    }
}
