/*
 * Registers a device with an authentication server through a native call, then stores or falls
 * back on the server's response. A successful response is encrypted with the key and stored under
 * "authString", and each of its key=value pairs is encrypted, stored and handed to the callback.
 * On an attempt passed count 2, a stored response is decrypted and reused when the error is not an
 * authentication error. The native module is initialised with the response only when registration
 * ends successful, and the callback receives the final state in every case.
 */
package com.kb.helper;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;

public class KBPortalImple implements KBPortalInterface{

	private String TAG = "KBPortalImple";

	private com.kb.kbmodule.kbjnic kbjnic = new com.kb.kbmodule.kbjnic();

	/**
	 * 注册用户
	 * @param strSN 序列号
	 * @return Result about register
	 */
	@Override
	public boolean registerUser(String strSN, String AAAIP, String PackageName, SharedPreferences sharedPre, int type, int port, int count, initApplicationParameter initParams, String key) {
		
		boolean registerState = false, hasNoAuthErr = false;
		KBLogger.d(TAG,"********" + AAAIP +"*******=====" + strSN + "-------" + PackageName + "------" + port);
		long begintime = System.currentTimeMillis();
		String result = kbjnic.registerUser(AAAIP, PackageName, strSN, "zhangsan",
				"123456");
		KBLogger.d(TAG, "注册3a用时 = " + (System.currentTimeMillis() - begintime));
		
		KBLogger.d(TAG, "注册结果 = " + result);
		// A response counts as failed when it is null, carries ERROR_CODE, or has 10 characters or
		// fewer.
		if (result == null || result.contains("ERROR_CODE") || result.length() <= 10) {
			// Only an attempt with count 2 may fall back on the stored response, and any other
			// failed attempt simply returns false.
			if (count == 2) {
				if (result != null && result.contains("ERROR_CODE")) {
					// saveErrorMsg returns true for codes outside the authentication list, so only
					// those errors allow reuse of the stored response.
					hasNoAuthErr = KBErrorMessageUtil.saveErrorMsg(result);
				} else if (TextUtils.isEmpty(result)) {
					hasNoAuthErr = true;
				}
				String save_authString = sharedPre.getString("authString", "");
				save_authString = KBNetBossUtils.decrypt(save_authString, key);
				KBLogger.d(TAG, "更新失败,获取本地存储result= " + save_authString);
				// Both a non-empty stored response and a non-authentication failure are needed; a
				// short response without ERROR_CODE leaves the flag false and so blocks reuse.
				if (!TextUtils.isEmpty(save_authString) && hasNoAuthErr) {
					result = save_authString;
					registerState = true;
				} else {
					registerState = false;
				}
				if (registerState) {
					if (hasNoAuthErr) {
						KBErrorMessageUtil.setEmptyErrorMsg();
					}						
				} 
				
			} else {
				registerState = false;
			}
		} else {
			registerState = true;
			hasNoAuthErr = true;
			String authString = result;
			String encryptAuthString = KBNetBossUtils.encrypt(authString, key);
			sharedPre.edit().putString("authString", encryptAuthString).commit();

			saveAndInitRegister(sharedPre, result, initParams, key);
		}
		
		// Recomputes the flag from the final result. After a fallback this is the stored response,
		// which keeps the flag true, and a false flag empties the stored authString in the next
		// call.
		if (result != null && result.contains("ERROR_CODE")) {
			hasNoAuthErr = KBErrorMessageUtil.saveErrorMsg(result);
		} else if (TextUtils.isEmpty(result)) {
			hasNoAuthErr = true;
		}

		clearSharedPreAuthString(hasNoAuthErr, sharedPre);
		
		if(registerState){
			KBErrorMessageUtil.setEmptyErrorMsg();
			kbjnic.initJniModule(type, port, result);	
		}
		initParams.setRegisterState(registerState);
		return registerState;
	}

	private void saveAndInitRegister(SharedPreferences sharedPre, String result, initApplicationParameter initParams, String key) {
		String[] arrResponse;
		HashMap<String, String> map = new HashMap<String, String>();
		// Splits "a=1&b=2" into pairs and stores each encrypted value under its key. Pieces
		// without '=' are skipped, and "a=b=c" stores only "b".
		arrResponse = result.split("&");
		if (arrResponse != null && arrResponse.length > 0) {
			for (String encryptResult : arrResponse) {
				String[] arrContent = encryptResult.split("=");
				if (arrContent != null && arrContent.length > 1) {
					if (arrContent[1] == null) {
						arrContent[1] = "";
					}
					String encryptArr = KBNetBossUtils
							.encrypt(arrContent[1], key);
					map.put(arrContent[0], encryptArr);
					sharedPre.edit().putString(arrContent[0], encryptArr)
							.commit();
				}
			}
		}
		initParams.initApplicationParameters(map);
	}

	private void clearSharedPreAuthString(boolean hasNoAuthErr, SharedPreferences sharedPre) {
		//不成功清空
		if (!hasNoAuthErr) {
			KBLogger.d(TAG, "clearSharedPreAuthString..");
			sharedPre.edit().putString("authString", "").commit();
		}
	}

	/**
	 * The callback through which the caller receives the parsed parameters and the final
	 * registration state.
	 */
	public interface initApplicationParameter {
		void initApplicationParameters(HashMap<String, String> map);
		void setRegisterState(boolean registerState);
	}	
}
