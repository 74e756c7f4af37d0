/*
 * Stores event-tracking objects in two SharedPreferences files, turning each into a
 * Java-serialized, Base64-encoded string kept under a fixed key. The app, chn, buf and bus values
 * go to the events file, and the event time and the temporary app and chn values go to the temp
 * file. Each save into the events file first measures that file's XML on disk, and if it is larger
 * than MAX_SIZE megabytes it asks SepiaAgent to clear all event data. Getters return null when a
 * key is missing, empty, or fails to decode. Clear methods reset a key to the empty string, which
 * the getters treat as missing.
 */
package com.fenrelia.sepiasystem.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Base64;

import com.fenrelia.sepiasystem.SepiaAgent;
import com.fenrelia.sepiasystem.domain.AppEventInfo;
import com.fenrelia.sepiasystem.domain.AppInfo;
import com.fenrelia.sepiasystem.domain.BufEventInfo;
import com.fenrelia.sepiasystem.domain.BusEventInfo;
import com.fenrelia.sepiasystem.domain.ChnEventInfo;
import com.fenrelia.sepiasystem.domain.ChnInfo;
import com.fenrelia.sepiasystem.domain.EventTime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SpSaveInfoUtils {
    /**
     * Android keeps each preferences name as shared_prefs/<name>.xml under the app data directory,
     * and delFileIfBig builds that path to measure the events file.
     */
    public final String FILE_EVTS_NAME = "sepia_evts_file";
    public final String FILE_TEMP_NAME = "sepia_temp_file";
    /**
     * APP_KEY, CHN_KEY, BUF_KEY and BUS_KEY are used only with FILE_EVTS_NAME, while TIME_KEY and
     * the two TEMP keys are used only with FILE_TEMP_NAME.
     */
    public final String APP_KEY = "app_key";
    public final String CHN_KEY = "chn_key";
    public final String TIME_KEY = "time_key";
    public final String BUF_KEY = "buf_key";
    public final String BUS_KEY = "bus_key";
	public final String TEMP_APP_KEY = "temp_app_key";
	public final String TEMP_CHN_KEY = "temp_chn_key";

    /**
     * Bytes per megabyte, 1048576, which turns MAX_SIZE into a byte limit.
     */
    private final long MB = 1024 * 1024;
    /**
     * Compared as MAX_SIZE * MB, so the default of 5 gives a limit of 5242880 bytes.
     */
    private long MAX_SIZE = 5;//单位：MB；超过此值，默认清除全部

    /** 对象转成类型为String的字符串 */
    public String Object2String(Object obj) throws Exception {
        // Serialization needs obj to be Serializable, or writeObject throws. Every save method
        // catches that exception and prints it, so the stored value is left unchanged.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(obj);
        String str = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));

        oos.flush();
        baos.close();
        oos.close();
        return str;
    }

    /** 把String类型的字符串转换成Object类型的值 */
    public Object String2Object(String str) throws Exception {
        // Base64.DEFAULT on decode accepts the line breaks that DEFAULT encoding inserts. Bad
        // Base64 or a corrupt stream throws here, and the getters catch it and return null.
        byte[] bytes = Base64.decode(str.getBytes(), Base64.DEFAULT);

        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = new ObjectInputStream(bais);
        Object obj = ois.readObject();

        bais.close();
        ois.close();

        return obj;
    }

    public void saveAppEventInfo(Context mContext, AppEventInfo appInfo) {
        // The size check runs before this value is written, so it measures the file as it was
        // before this save.
        delFileIfBig(mContext);
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(FILE_EVTS_NAME,
                Activity.MODE_PRIVATE);
        Editor editor = mySharedPreferences.edit();//获取编辑器
        try {
            String appEventInfo = Object2String(appInfo);
            editor.putString(APP_KEY, appEventInfo);
            // commit() writes synchronously and returns a success flag, which is ignored here.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AppEventInfo getAppEventInfo(Context mContext) {
        AppEventInfo appEventInfo = null;
        // The "" default means a missing key and a cleared key both skip decoding and return null.
        String appStr = mContext.getSharedPreferences(FILE_EVTS_NAME, Activity.MODE_PRIVATE).getString(APP_KEY, "");
        if (!TextUtils.isEmpty(appStr)) {
            try {
                // If a different type was stored under this key, the cast throws
                // ClassCastException, which is caught here, and null is returned.
                appEventInfo = (AppEventInfo) String2Object(appStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appEventInfo;
    }

    public void saveChnEventInfo(Context mContext, ChnEventInfo chnInfo) {
        delFileIfBig(mContext);
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(FILE_EVTS_NAME,
                Activity.MODE_PRIVATE);
        Editor editor = mySharedPreferences.edit();//获取编辑器
        try {
            String chnEventInfo = Object2String(chnInfo);
            editor.putString(CHN_KEY, chnEventInfo);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ChnEventInfo getChnEventInfo(Context mContext) {
        ChnEventInfo chnEventInfo = null;
        String chnStr = mContext.getSharedPreferences(FILE_EVTS_NAME,
                Activity.MODE_PRIVATE).getString(CHN_KEY, "");
        if (!TextUtils.isEmpty(chnStr)) {
            try {
                chnEventInfo = (ChnEventInfo) String2Object(chnStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return chnEventInfo;
    }

    public void saveEventTimeInfo(Context mContext, EventTime eventTime) {
        // Saves to the temp file skip delFileIfBig, so this file has no size limit.
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(FILE_TEMP_NAME,
                Activity.MODE_PRIVATE);
        Editor editor = mySharedPreferences.edit();//获取编辑器
        try {
            String appEventInfo = Object2String(eventTime);
            editor.putString(TIME_KEY, appEventInfo);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public EventTime getEventTimeInfo(Context mContext) {
        EventTime eventTime = null;
        String chnStr = mContext.getSharedPreferences(FILE_TEMP_NAME,
                Activity.MODE_PRIVATE).getString(TIME_KEY, "");
        if (!TextUtils.isEmpty(chnStr)) {
            try {
                eventTime = (EventTime) String2Object(chnStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return eventTime;
    }

    public void saveBufEventInfo(Context mContext, BufEventInfo bufInfo) {
        delFileIfBig(mContext);
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(FILE_EVTS_NAME,
                Activity.MODE_PRIVATE);
        Editor editor = mySharedPreferences.edit();//获取编辑器
        try {
            String bufEventInfo = Object2String(bufInfo);
            editor.putString(BUF_KEY, bufEventInfo);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BufEventInfo getBufEventInfo(Context mContext) {
        BufEventInfo bufEventInfo = null;
        String bufStr = mContext.getSharedPreferences(FILE_EVTS_NAME,
                Activity.MODE_PRIVATE).getString(BUF_KEY, "");
        if (!TextUtils.isEmpty(bufStr)) {
            try {
                bufEventInfo = (BufEventInfo) String2Object(bufStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bufEventInfo;
    }

    public void saveBusEventInfo(Context mContext, BusEventInfo busInfo) {
        delFileIfBig(mContext);
        SharedPreferences mySharedPreferences = mContext.getSharedPreferences(FILE_EVTS_NAME,
                Activity.MODE_PRIVATE);
        Editor editor = mySharedPreferences.edit();//获取编辑器
        try {
            String busEventInfo = Object2String(busInfo);
            editor.putString(BUS_KEY, busEventInfo);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BusEventInfo getBusEventInfo(Context mContext) {
        BusEventInfo busEventInfo = null;
        String busStr = mContext.getSharedPreferences(FILE_EVTS_NAME,
                Activity.MODE_PRIVATE).getString(BUS_KEY, "");
        if (!TextUtils.isEmpty(busStr)) {
            try {
                busEventInfo = (BusEventInfo) String2Object(busStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return busEventInfo;
    }

	//=========================================================
	//本地临时储存
	//=========================================================

	public void saveTempAppEventInfo(Context mContext, AppInfo appInfo) {
		SharedPreferences mySharedPreferences = mContext.getSharedPreferences(FILE_TEMP_NAME,
				Activity.MODE_PRIVATE);
		Editor editor = mySharedPreferences.edit();//获取编辑器
		try {
			String appEventInfo = Object2String(appInfo);
			editor.putString(TEMP_APP_KEY, appEventInfo);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AppInfo getTempAppEventInfo(Context mContext) {
		AppInfo appInfo = null;
		// The temp getters follow the same rule as the event getters: empty or undecodable data
		// gives null.
		String appInfoStr = mContext.getSharedPreferences(FILE_TEMP_NAME, Activity.MODE_PRIVATE).getString(TEMP_APP_KEY, "");
		if (!TextUtils.isEmpty(appInfoStr)) {
			try {
				appInfo = (AppInfo) String2Object(appInfoStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return appInfo;
	}

	public void saveTempChnEventInfo(Context mContext, ChnInfo chnInfo) {
		SharedPreferences mySharedPreferences = mContext.getSharedPreferences(FILE_TEMP_NAME,
				Activity.MODE_PRIVATE);
		Editor editor = mySharedPreferences.edit();//获取编辑器
		try {
			String chnEventInfo = Object2String(chnInfo);
			editor.putString(TEMP_CHN_KEY, chnEventInfo);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ChnInfo getTempChnEventInfo(Context mContext) {
		ChnInfo chnInfo = null;
		String chnStr = mContext.getSharedPreferences(FILE_TEMP_NAME, Activity.MODE_PRIVATE).getString(TEMP_CHN_KEY, "");
		if (!TextUtils.isEmpty(chnStr)) {
			try {
				chnInfo = (ChnInfo) String2Object(chnStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return chnInfo;
	}

    /*------------------

            清空事件信息处理

     ---------------------*/
    public void clearAppEventInfo(Context mContext) {
        // Writes "" instead of removing the key, and the getters' isEmpty check turns that into a
        // null result.
        mContext.getSharedPreferences(FILE_EVTS_NAME, Activity.MODE_PRIVATE).edit().putString(APP_KEY, "").commit();
    }

    public void clearChnEventInfo(Context mContext) {
        mContext.getSharedPreferences(FILE_EVTS_NAME, Activity.MODE_PRIVATE).edit().putString(CHN_KEY, "").commit();
    }

    public void clearEventTimeInfo(Context mContext) {
        mContext.getSharedPreferences(FILE_TEMP_NAME, Activity.MODE_PRIVATE).edit().putString(TIME_KEY, "").commit();
    }

    public void clearBufEventInfo(Context mContext) {
        mContext.getSharedPreferences(FILE_EVTS_NAME, Activity.MODE_PRIVATE).edit().putString(BUF_KEY, "").commit();
    }

    public void clearBusEventInfo(Context mContext) {
        mContext.getSharedPreferences(FILE_EVTS_NAME, Activity.MODE_PRIVATE).edit().putString(BUS_KEY, "").commit();
    }

	public void clearTempAppEventInfo(Context mContext) {
		mContext.getSharedPreferences(FILE_TEMP_NAME, Activity.MODE_PRIVATE).edit().putString(TEMP_APP_KEY, "").commit();
	}

	public void clearTempChnEventInfo(Context mContext) {
		mContext.getSharedPreferences(FILE_TEMP_NAME, Activity.MODE_PRIVATE).edit().putString(TEMP_CHN_KEY, "").commit();
	}

    public void clearAllEventInfo(Context mContext) {
        // clear() removes every key in the events file only, so the time and temp values in
        // FILE_TEMP_NAME survive.
        mContext.getSharedPreferences(FILE_EVTS_NAME, Activity.MODE_PRIVATE).edit().clear().commit();
    }

    /*------------------

            限制文件大小

     ---------------------*/
    public void setFileMaxSize(long maxSize) {
        // The value is in megabytes. With 0, any file holding at least one byte exceeds the limit
        // and triggers clearing on the next event save.
        MAX_SIZE = maxSize;
    }

    //获取evts——sp文件的大小，对大于MAX_SIZE的文件，删除所有数据
    private void delFileIfBig(Context mContext) {
        // The parent of getFilesDir() is the app's data directory, where the shared_prefs folder
        // lives.
        String filePath = mContext.getFilesDir().getParent();//./data/data/packagename/files,并获取父文件夹
        filePath = filePath + "/shared_prefs/" + FILE_EVTS_NAME + ".xml";
        long size = getFileSize(filePath);
        SSLog.d("获取文件大小", "size = " + size + "B..MAX_SIZE = " + MAX_SIZE + "MB");
        // Example: a 6000000-byte file is larger than 5 * 1048576 = 5242880, so clearAllEventData
        // runs, while a 5000000-byte file does not trigger it.
        if (size > MAX_SIZE * MB) {
            SepiaAgent.getInstance().clearAllEventData();
        }
    }

    public long getFileSize(String filePath) {
        long blockSize = 0;
        //获取到这个文件的对象
        File file = new File(filePath);
        // A missing path, or one that is a directory, returns 0, so a preferences file not yet
        // created never triggers clearing.
        if (file.exists() && file.isFile()) {
            blockSize = file.length();
        } else {
            SSLog.d("获取文件大小", "文件不存在!");
        }
        return blockSize;
    }



}
