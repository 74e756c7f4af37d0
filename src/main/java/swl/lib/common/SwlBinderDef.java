/*
 * Holds the integer codes exchanged over Binder with the native service registered under
 * SWL_SERVER_NAME. TRANSACT_* values are the codes the SwlConfig and SwlDeviceInfo calls and
 * SwlEventBroadcast's registration pass to IBinder.transact. CALLBACK_* values are matched in
 * SwlEventBroadcast.onTransact. Changing a value changes what is sent or matched.
 */
package swl.lib.common;

public class SwlBinderDef {
    public static final String SWL_SERVER_NAME = "SwlNativeService";

    public static final int TRANSACT_BASE               = 0; //just mark the index starting 0
                                                
    /**
     * Request codes count up from TRANSACT_BASE, e.g. TRANSACT_RUN_CMD = 0 + 13.
     */
    public static final int TRANSACT_GET_HELLO_VERSION  = TRANSACT_BASE + 1;
    public static final int TRANSACT_GET_SYSTEM_VERSION = TRANSACT_BASE + 2;
    public static final int TRANSACT_GET_CUSTOMER_NAME  = TRANSACT_BASE + 3;
    public static final int TRANSACT_GET_PRODUCT_NAME   = TRANSACT_BASE + 4;
    public static final int TRANSACT_GET_STB_SN         = TRANSACT_BASE + 5;
    public static final int TRANSACT_GET_STB_MAC        = TRANSACT_BASE + 6;
    public static final int TRANSACT_IS_DONGLE_VALID    = TRANSACT_BASE + 7;
    public static final int TRANSACT_GET_DONGLE_SN      = TRANSACT_BASE + 8;
    public static final int TRANSACT_IS_FUNCTON_ENABLE  = TRANSACT_BASE + 9;
    public static final int TRANSACT_GET_NET_UPGRADE_URL = TRANSACT_BASE + 10;
    public static final int TRANSACT_SET_CALLBACK       = TRANSACT_BASE + 11;
    public static final int TRANSACT_GET_HANDWARE_VERSION= TRANSACT_BASE + 12;
    public static final int TRANSACT_RUN_CMD            = TRANSACT_BASE + 13;


    /**
     * Callback codes 1 to 4 repeat the numbers of the first requests; they arrive on the callback
     * Binder, not the service one.
     */
    public static final int CALLBACK_BASE               = 0;
    public static final int CALLBACK_DONGLE_PLUGIN_EVENT =  CALLBACK_BASE + 1;
    public static final int CALLBACK_DONGLE_PLUGOUT_EVENT =  CALLBACK_BASE + 2;  
    public static final int CALLBACK_SHOW_AUTH_MSG      =  CALLBACK_BASE + 3;
    public static final int CALLBACK_HIDE_AUTH_MSG      =  CALLBACK_BASE + 4;


    //vfd common functions transact index
    public static final int TRANSACT_SYSTEM_VFD_DISPLAY = 64;
    public static final int TRANSACT_SYSTEM_OPTION_STATUS = 76;

    //video set functions transact index
    public static final int TRANSACT_SET_SCART_OUTPUT_MODE = 900;
    /**
     * Setters use 900 to 904 and getters 911 to 914, so each getter is its setter plus 10, e.g.
     * contrast 901 and 911.
     */
    public static final int TRANSACT_SET_VIDEO_CONTRAST = 901; //integer
    public static final int TRANSACT_SET_VIDEO_BRIGHTNESS = 902; //integer
    public static final int TRANSACT_SET_VIDEO_SATURATION = 903; //integer
    public static final int TRANSACT_SET_VIDEO_SCREEN_MODE = 904;


    //video get functions transact index
    public static final int TRANSACT_GET_VIDEO_CONTRAST = 911;
    public static final int TRANSACT_GET_VIDEO_BRIGHTNESS = 912;
    public static final int TRANSACT_GET_VIDEO_SATURATION = 913;
    public static final int TRANSACT_GET_VIDEO_SCREEN_MODE = 914;

}
