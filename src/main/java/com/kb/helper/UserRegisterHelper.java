package com.kb.helper;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.List;

/**
 * Runs the AAA registration off the main thread through KBPortalProxy: the cached group addresses
 * first, then the default and backup addresses. The default and backup addresses are settings,
 * read from the given preferences under KEY_DEFAULT_ADDRESS and KEY_BACKUP_ADDRESS (the backup
 * falls back to the default).
 */
public class UserRegisterHelper extends AsyncTask<Void, Void, Boolean> {
	private static final String TAG = "UserRegisterHelper";

	public static final String KEY_DEFAULT_ADDRESS = "aaa_default_address";
	public static final String KEY_BACKUP_ADDRESS = "aaa_backup_address";

	/**
	 * The key AppInfoHelper decrypts the stored registration values with.
	 */
	private static final String KEY = "<DECRYPT_KEY>";
	/**
	 * Type and port the stream module is started with after a successful registration.
	 */
	private static final int TYPE = 1;
	private static final int PORT = 10200;

	private String mSn;
	private String mPackageName;
	private SharedPreferences mSharedPre;
	private List<String> mGroupAAAipList;
	private RegisterListener mListener;

	public UserRegisterHelper(String sn, String packageName, SharedPreferences sharedPre, List<String> groupAAAipList) {
		mSn = sn;
		mPackageName = packageName;
		mSharedPre = sharedPre;
		mGroupAAAipList = groupAAAipList;
	}

	public void setRegisterListener(RegisterListener listener) {
		mListener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		String defaultAddress = mSharedPre.getString(KEY_DEFAULT_ADDRESS, "");
		String backupAddress = mSharedPre.getString(KEY_BACKUP_ADDRESS, defaultAddress);
		KBLogger.d(TAG, "register sn=" + mSn + " default=" + defaultAddress + " backup=" + backupAddress);
		KBPortalProxy proxy = new KBPortalProxy(mGroupAAAipList);
		return proxy.registerUser(defaultAddress, backupAddress, mSn, mPackageName, mSharedPre, TYPE, PORT,
				new KBPortalImple.initApplicationParameter() {
					@Override
					public void initApplicationParameters(HashMap<String, String> map) {
						if (mListener != null) {
							mListener.initApplicationParams(map);
						}
					}

					@Override
					public void setRegisterState(boolean registerState) {
						if (mListener != null) {
							mListener.setRegisterState(registerState);
						}
					}
				}, KEY);
	}

	/**
	 * On failure the error code is the one KBPortalImple saved from the AAA answer (0 if none).
	 */
	@Override
	protected void onPostExecute(Boolean isPass) {
		KBLogger.d(TAG, "register result " + isPass);
		if (mListener != null) {
			mListener.onComplete(isPass, isPass ? 0 : KBErrorMessageUtil.getErrorCode());
		}
	}

	public interface RegisterListener {
		void setRegisterState(boolean isPass);

		void onComplete(boolean isPass, int errorCode);

		void initApplicationParams(HashMap<String, String> map);
	}
}
