/*
 * Gathers device identity and environment values for requests: a serial number, a login password,
 * a VPN flag, the SIM country code and the time zone ID. Every method is static and reads the
 * device on each call, with no shared state.
 */
package swl.com.requestframe.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.TimeZone;

import swl.lib.common.SwlDeviceInfo;

public class SnUtil {

      /**
       * Returns true whenever getStbSn gives any non-null value, an empty string included.
       */
      public static boolean isKoocanBox(){

          String sn= SwlDeviceInfo.getStbSn();
          if (sn!=null)
              return true;
          else
              return false;

      }

    /**
     * Prefers the set-top serial and falls back to the telephony device ID only when the serial is
     * null.
     */
    public static String getSnNumber(Context context){
          String sn=SwlDeviceInfo.getStbSn();
          if (sn==null)
              sn=  getDeviceId(context);
          return sn;
    }

    /**
     * A non-null stored password is sent as its MD5 hash; when it is null, the raw serial is
     * returned unhashed instead.
     */
    public static String getSnPassword(){

        SwlDeviceInfo mSwlDeviceInfo=new SwlDeviceInfo();
        SwlDeviceInfo.UserInfo info=  mSwlDeviceInfo.getUserInfo();
        String password=info.password;
        if (password!=null){
            password=Md5Util.md5(password);

        }else {
            password=SwlDeviceInfo.getStbSn();

        }
        return  password;
    }

    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * Returns "1" for the first interface that is up, has at least one address and is named tun0
     * or ppp0. Any exception is printed and gives "0".
     */
    public static String isVpnUsed() {
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if(niList != null)
            {
                for (NetworkInterface intf : Collections.list(niList ))
                {
                    if(!intf.isUp() || intf.getInterfaceAddresses().size() == 0)
                    {
                        continue;
                    }
                    if("tun0".equals(intf.getName())||"ppp0".equals(intf.getName())){

                        return "1";
                    }
                }
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return "0";
    }

        public static String getSimCountryMMC(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String result = telManager.getSubscriberId();//获取手机国家号码

        if (result != null) {
            // The first three digits of the subscriber ID are the mobile country code, so "310…"
            // gives "310".
            result = result.substring(0, 3);
        } else {
            result = "000";   //000表示未获取到
        }
        return result;
    }
    public static String getCurrentTimeZone() {

        TimeZone tz=TimeZone.getDefault();
        // Returns an ID such as "Europe/London", not an offset.
        return  tz.getID();//获取手机当前时区

    }

}
