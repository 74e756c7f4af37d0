/*
 * Broadcast action strings that SwlEventBroadcast sends for the four service callbacks; receivers
 * filter on these exact values.
 */
package swl.lib.common;

public final class SwlConstant {
    public static final String ACTION_DONGLE_PLUGIN   = "action.dongle.plugin";
    public static final String ACTION_DONGLE_PLUGOUT  = "action.dongle.plugout";  

    public static final String ACTION_SHOW_AUTH_MSG = "action.show.auth.msg";
    public static final String ACTION_HIDE_AUTH_MSG = "action.hide.auth.msg";

}
