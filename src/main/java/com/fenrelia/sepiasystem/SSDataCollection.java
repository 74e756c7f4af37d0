/*
 * Records analytics events for app sessions, channel playback, buffering and business calls. Each
 * public method hands its work to SSThreadPoolManager.startExecute and returns at once; the
 * private twin does the work on the pool thread. That work builds domain objects stamped with
 * SepiaAgent's app key and passes them to SepiaAgent. App and channel events can be two-phase:
 * start stores a pending record in a static field and registers it as temporary with the agent,
 * and end stamps the end time, submits it and clears both. Host names are turned into addresses
 * through a static cache that all event types share.
 */
package com.fenrelia.sepiasystem;

import com.fenrelia.sepiasystem.domain.AppInfo;
import com.fenrelia.sepiasystem.domain.BufEvtsInfo;
import com.fenrelia.sepiasystem.domain.BufInfo;
import com.fenrelia.sepiasystem.domain.BusEvtsInfo;
import com.fenrelia.sepiasystem.domain.BusInfo;
import com.fenrelia.sepiasystem.domain.ChnEventTime;
import com.fenrelia.sepiasystem.domain.ChnEvtsInfo;
import com.fenrelia.sepiasystem.domain.ChnInfo;
import com.fenrelia.sepiasystem.domain.EventTime;
import com.fenrelia.sepiasystem.domain.SepiaAppInfo;
import com.fenrelia.sepiasystem.domain.SepiaBufInfo;
import com.fenrelia.sepiasystem.domain.SepiaBusInfo;
import com.fenrelia.sepiasystem.domain.SepiaChnInfo;
import com.fenrelia.sepiasystem.utils.SSLog;
import com.fenrelia.sepiasystem.utils.SSThreadPoolManager;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;

public class SSDataCollection {

  /**
   * Pending channel event between start and end; only its first ChnEvtsInfo and that entry's first
   * time are read.
   */
  private static ChnInfo chnInfo;
  private static AppInfo appInfo;
  /**
   * Cache from host name to resolved address. domainToIp creates it lazily and clearIpCache
   * discards it.
   */
  private static HashMap<String, String> hashMap;
  private static String TAG = "SSDataCollection";

  protected static AppInfo getAppInfo() {
    return appInfo;
  }

  protected static ChnInfo getChnInfo() {
    return chnInfo;
  }

  /**
   * Nulling the map as well as clearing it means the next lookup resolves afresh and builds a new
   * map.
   */
  protected static void clearIpCache() {
    if (hashMap != null) {
      hashMap.clear();
      hashMap = null;
    }
  }

  public static void onAppEventStart(final String uid, final String vip_typ) {
    SSThreadPoolManager.startExecute(new Runnable() {
      @Override
      public void run() {
        _onAppEventStart(uid, vip_typ);
      }
    });
  }

  /**
   * Overwrites any pending appInfo without submitting it. The end time stays as the placeholder
   * until _onAppEventEnd stamps it.
   */
  private static void _onAppEventStart(String uid, String vip_typ) {
    // Times are whole seconds as strings, e.g. 1700000000123 ms becomes "1700000000".
    String stm = String.valueOf(System.currentTimeMillis() / 1000);
    String ver = SepiaAgent.getInstance().getDefalutVersionCode();
    String appKey = SepiaAgent.getInstance().getAppKey();
    appInfo = new AppInfo(appKey, ver, SepiaAgent.getInstance().getDevInfo(uid, vip_typ));
    EventTime time = new EventTime(stm, "unkown");
    appInfo.getEvts().add(time);
    // Registers the pending session as temporary so the agent holds it until end clears it.
    SepiaAgent.getInstance().onTempAppEvent(appInfo);
    SSLog.v(TAG, "onAppEventStart..uid = " + uid + "..vip_typ = " + vip_typ + "..appkey = " +
        appKey);

  }

  public static void onAppEventEnd() {
    SSThreadPoolManager.startExecute(new Runnable() {
      @Override
      public void run() {
        _onAppEventEnd();
      }
    });
  }

  /**
   * Without a prior start this only logs; nothing is sent.
   */
  private static void _onAppEventEnd() {
    if (appInfo == null || appInfo.getEvts() == null) {
      SSLog.e(TAG, "you must first use onAppEventStart method");
      return;
    }
    String etm = String.valueOf(System.currentTimeMillis() / 1000);
    // Index 0 is the single EventTime that _onAppEventStart added.
    appInfo.getEvts().get(0).setEtm(etm);
    SepiaAgent.getInstance().onAppEvent(appInfo);
    // Clearing here means a second end call without a new start hits the guard above.
    appInfo = null;
    SepiaAgent.getInstance().clearTempAppEvent();
  }


  public static void userReLogin(final String uid, final String vip_typ) {
    SSThreadPoolManager.startExecute(new Runnable() {
      @Override
      public void run() {
        // End and start run in this order inside one task. If no session is pending, end just logs
        // and start still opens a new one.
        _onAppEventEnd();
        _onAppEventStart(uid, vip_typ);
      }
    });
  }

  public static void onChnEventStart(final String type, final String label, final String id,
      final String channelName, final String cp, final String ip) {
    SSThreadPoolManager.startExecute(new Runnable() {
      @Override
      public void run() {
        _onChnEventStart(type, label, id, channelName, cp, ip);
      }
    });
  }

  /**
   * Replaces any pending channel event, which is then never submitted.
   */
  private static void _onChnEventStart(String type, String label, String id, String channelName,
      String cp, String ip) {
    String stm = String.valueOf(System.currentTimeMillis() / 1000);
    String appKey = SepiaAgent.getInstance().getAppKey();
    chnInfo = new ChnInfo(appKey);
    ChnEvtsInfo chnEvtsInfo = new ChnEvtsInfo(type, label, id, channelName, cp);
    // The second domainToIp call in the log below is answered from the cache when this lookup
    // succeeds.
    ChnEventTime time = new ChnEventTime(stm, "unkown", domainToIp(ip));
    chnEvtsInfo.getEvts().add(time);
    chnInfo.getChns().add(chnEvtsInfo);
    SepiaAgent.getInstance().onTempChnEvent(chnInfo);
    SSLog.d(TAG,
        "onChnEventStart.." + "type=" + type + "...label=" + label + "..id=" + id + "..channelName="
            + channelName + "...ip=" + domainToIp(
            ip));

  }

  public static void onChnEventEnd(final String id) {
    SSThreadPoolManager.startExecute(new Runnable() {
      @Override
      public void run() {
        _onChnEventEnd(id);
      }
    });
  }

  /**
   * An end applies only if its id equals the id of the first channel entry in the pending record.
   */
  private static void _onChnEventEnd(String id) {
    if (chnInfo == null) {
      SSLog.d(TAG, "chnInfo==null");
      return;
    }

    if (chnInfo.getChns() == null || chnInfo.getChns().size() <= 0) {
      SSLog.d(TAG, "must first use onChnEventStart method");
      return;
    }
    // A null id counts as a mismatch, so it discards the pending record rather than submitting it.
    if (id == null || !id.equals(chnInfo.getChns().get(0).getId())) {

      SSLog.d(TAG, "id not equal onChnEventStart's id ");
      // A mismatched id still discards the pending channel event
      chnInfo = null;
      SepiaAgent.getInstance().clearTempChnEvent();
      return;
    }
    String etm = String.valueOf(System.currentTimeMillis() / 1000);
    List<ChnEventTime> evts = chnInfo.getChns().get(0).getEvts();
    // With no recorded times nothing is sent, but the record is still cleared below.
    if (evts != null && evts.size() > 0) {
      evts.get(0).setEtm(etm);
      SepiaAgent.getInstance().onChannelEvent(chnInfo);
      SSLog.d(TAG, "onChannelEvent save ");
    }
    chnInfo = null;
    SepiaAgent.getInstance().clearTempChnEvent();
  }

  public static void onAppEvent(final SepiaAppInfo appInfo) {
    SSThreadPoolManager.startExecute(new Runnable() {
      @Override
      public void run() {
        _onAppEvent(appInfo);
      }
    });
  }

  /**
   * Builds a complete record from caller-supplied start and end times. It leaves the pending
   * appInfo alone and submits straight away.
   */
  private static void _onAppEvent(SepiaAppInfo appInfo) {
    if (appInfo == null) {
      SSLog.d(TAG, "onAppEvent..you insert appInfo is empty");
      return;
    }
    String ver = SepiaAgent.getInstance().getDefalutVersionCode();
    String appKey = SepiaAgent.getInstance().getAppKey();
    AppInfo temp = new AppInfo(appKey, ver, SepiaAgent.getInstance().getDevInfo(appInfo.getUid(),
        appInfo.getVip_typ()));
    EventTime time = new EventTime(appInfo.getStm(), appInfo.getEtm());
    temp.getEvts().add(time);
    SepiaAgent.getInstance().onAppEvent(temp);
    SSLog.v(TAG,
        "onAppEventEnd..uid=" + appInfo.getUid() + "..vip_typ=" + appInfo.getVip_typ());
  }

  public static void onChnEvent(final SepiaChnInfo chnInfo) {
    SSThreadPoolManager.startExecute(new Runnable() {
      @Override
      public void run() {
        _onChnEvent(chnInfo);
      }
    });
  }

  /**
   * One-shot channel record: it does not read or change the pending chnInfo, and the caller
   * supplies both times.
   */
  private static void _onChnEvent(SepiaChnInfo chnInfo) {
    if (chnInfo == null) {
      SSLog.d(TAG, "onChnEvent..you insert chnInfo is empty");
      return;
    }
    String appKey = SepiaAgent.getInstance().getAppKey();
    ChnInfo temp = new ChnInfo(appKey);
    ChnEvtsInfo chnEvtsInfo =
        new ChnEvtsInfo(chnInfo.getMeta(), chnInfo.getType(), chnInfo.getId(), chnInfo.getCn(),
            chnInfo.getCp());
    ChnEventTime time =
        new ChnEventTime(chnInfo.getStm(), chnInfo.getEtm(), domainToIp(chnInfo.getIp()));
    chnEvtsInfo.getEvts().add(time);
    temp.getChns().add(chnEvtsInfo);
    SepiaAgent.getInstance().onChannelEvent(temp);
    SSLog.d(TAG, "onChnEvent..cn=" + chnInfo.getCn());
  }

  public static void onBufEvent(final SepiaBufInfo bufInfo) {
    SSThreadPoolManager.startExecute(new Runnable() {
      @Override
      public void run() {
        _onBufEvent(bufInfo);
      }
    });
  }

  /**
   * Both times must be numeric strings in seconds; Integer.parseInt throws otherwise, and that
   * throw happens on the pool thread.
   */
  private static void _onBufEvent(SepiaBufInfo bufInfo) {
    if (bufInfo == null) {
      SSLog.d(TAG, "onBufEvent..you insert bufInfo is empty");
      return;
    }
    // Equal start and end strings are rejected before any parsing.
    if (bufInfo.getEtm().equals(bufInfo.getStm())) {
      SSLog.d(TAG, "onBufEvent..stm invalid");
      return;
    }
    // The duration must strictly exceed the agent's ignore time: stm "100", etm "103" and ignore
    // time 2 gives 3 > 2, so it is sent; with ignore time 3 it is dropped.
    if (Integer.parseInt(bufInfo.getEtm()) - Integer.parseInt(bufInfo.getStm()) >
        SepiaAgent.getInstance().getIgnoreTime()) {
      String appKey = SepiaAgent.getInstance().getAppKey();
      BufInfo temp = new BufInfo(appKey);
      BufEvtsInfo evtsInfo =
          new BufEvtsInfo(bufInfo.getId(), bufInfo.getCn(), bufInfo.getType(),
              domainToIp(bufInfo.getIp()), bufInfo.getCnt());
      EventTime time = new EventTime(bufInfo.getStm(), bufInfo.getEtm());
      // Each call wraps exactly one start/end pair in its own BufInfo.
      evtsInfo.getPoints().add(time);
      temp.getEvts().add(evtsInfo);
      SepiaAgent.getInstance().onBufferEvent(temp);
    } else {
      SSLog.d(TAG, "Buf time not enough 1s");
    }
  }

  public static void onBusEvent(final SepiaBusInfo busInfo) {
    SSThreadPoolManager.startExecute(new Runnable() {
      @Override
      public void run() {
        _onBusEvent(busInfo);
      }
    });
  }

  /**
   * Each call sends a BufInfo-like wrapper holding exactly one BusEvtsInfo, with the address
   * resolved through the shared cache.
   */
  private static void _onBusEvent(SepiaBusInfo busInfo) {
    if (busInfo == null) {
      SSLog.d(TAG, "onBusEvent..you insert busInfo is empty");
      return;
    }
    String appKey = SepiaAgent.getInstance().getAppKey();
    BusInfo temp = new BusInfo(appKey);
    BusEvtsInfo info =
        new BusEvtsInfo(busInfo.getType(), busInfo.getApi(), domainToIp(busInfo.getIp()),
            busInfo.getTm(), busInfo.getRsp(), busInfo.getStatus());
    temp.getEvts().add(info);
    SepiaAgent.getInstance().onBusEvent(temp);
    SSLog.d(TAG, "onBusEvent..api=" + busInfo.getApi());
  }

  // Resolves a host name to its address, caching results; falls back to the input on failure
  protected static String domainToIp(String domain) {
    // Starts as the input so that any failure returns the original host name unchanged.
    String ip = domain;
    try {
      // Null or empty input is returned as is and never cached.
      if (domain == null || domain.equals("")) {
        return domain;
      }
      // A cached address skips the lookup entirely.
      if (hashMap != null && hashMap.get(domain) != null) {
        return hashMap.get(domain);
      }
      // A literal address string is parsed without a lookup; a host name triggers a blocking
      // resolution, which is one reason callers run on the pool.
      InetAddress address = InetAddress.getByName(domain);
      ip = address.getHostAddress();
      if (hashMap == null) {
        hashMap = new HashMap<>();
      }
      hashMap.put(domain, ip);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ip;
  }


}
