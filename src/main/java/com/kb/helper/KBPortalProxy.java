/*
 * Chooses which server addresses to try for registration and passes each attempt to KBPortalImple.
 * The seven-argument entry stores the two default addresses and then calls the interface method.
 * That method tries up to two cached addresses from the constructor's list, then the primary
 * default and finally the backup default, and the first success ends the chain. Only the backup
 * default attempt passes count 2, which lets the implementation fall back on a stored response.
 */
package com.kb.helper;

import android.content.SharedPreferences;

import java.util.List;

public class KBPortalProxy implements KBPortalInterface {
	public static final String TAG = "KBPortalProxy";
	
	//分组服务接口
	public static final String GROUPING_SERVICE = "/getAddress?values=";
	
	/**
	 * 从本地获取to检测AAA认证
	 */
	public static final String TEST_ADDRESS = "http://192.168.10.106:8095";
	public static final String ENTRY_KEY = "aaa-addr";
	
	private KBPortalInterface mKBPortalImple = new KBPortalImple();
	private List<String> ipList;
	
	private String ip1;
	private String ip2;
	
	public KBPortalProxy(List<String> list){
		ipList = list;
	}
    
    public boolean registerUser(String default_address, String backup_default_address,String strSN, String PackageName, SharedPreferences sharedPre, int type, int port, 
			KBPortalImple.initApplicationParameter initParams,
			String key){	
    	ip1 = default_address; 
    	ip2 = backup_default_address; 
    	// The null address and count 1 are ignored by the override, which picks addresses itself.
    	return registerUser(strSN, null, PackageName, sharedPre, type, port, 1, initParams, key);
    }
    
    /**
     * Uses the defaults last stored by the entry method, which are null if it was never called.
     */
    @Override
    public boolean registerUser(String strSN, String AAAIP, String PackageName, SharedPreferences sharedPre, int type, int port, int count, 
			KBPortalImple.initApplicationParameter initParams,
			String key) {
    	KBLogger.d(TAG, "默认主地址 is " + ip1);
		KBLogger.d(TAG, "默认备地址 is " + ip2);
		// A null or empty list skips straight to the two default addresses.
		if(ipList != null && ipList.size() > 0){
			KBLogger.e(TAG, "有缓存存在");
			return registerUserFromCache(strSN, ipList, PackageName, sharedPre, type, port, initParams, key);
		}else{
			KBLogger.e(TAG, "缓存不存在");
			return registerUserByDefault(strSN, PackageName, sharedPre, type, port, initParams, key);
		}
    }

	private boolean registerUserFromCache(String strSN, List<String> ipList, 
			String PackageName, SharedPreferences sharedPre, int type, int port,
			KBPortalImple.initApplicationParameter initParams,
			String key) {
		KBLogger.e(TAG, "从缓存3A地址注册3A  "
				+ "地址个数：" + ipList.size());
		String groping_ip1 = null, groping_ip2 = null;
		// Only the first two cached entries are used, so a third address in the list is never
		// tried.
		if(ipList != null && ipList.size()>=1){
			groping_ip1 = ipList.get(0);
			if(ipList.size() >= 2){
				groping_ip2 = ipList.get(1);
			}
		}
		//先用分组地址注册3a	
		boolean hasRegisterSuccess = false;
		if(groping_ip1 != null){
			String groping_address1 = groping_ip1;
			KBLogger.d(TAG, "从缓存里读到的地址1是" + groping_address1);
			hasRegisterSuccess = mKBPortalImple.registerUser(strSN, groping_address1, 
					PackageName, sharedPre, type, port, 1, initParams, key);
			KBLogger.e(TAG, "分组地址1的注册结果是 " + hasRegisterSuccess);
		}
		if(hasRegisterSuccess){
			return true;
		}else{
			// When both cached attempts fail, the defaults are still tried, so up to four attempts
			// can run.
			if(groping_ip2 != null){
				String groping_address2 = groping_ip2;
				KBLogger.d(TAG, "从缓存里读到的地址2是" + groping_address2);
				hasRegisterSuccess = mKBPortalImple.registerUser(strSN, groping_address2, 
						PackageName, sharedPre, type, port, 1, initParams, key);
				KBLogger.e(TAG, "分组地址2注册结果是 " + hasRegisterSuccess);
				if(hasRegisterSuccess){
					return true;
				}else{
					return registerUserByDefault(strSN, PackageName, sharedPre, type, port, initParams, key);
				}
			}else{
				return registerUserByDefault(strSN, PackageName, sharedPre, type, port, initParams, key);
			}
			
		}
	}

	private boolean registerUserByDefault(String strSN, String PackageName, SharedPreferences sharedPre, 
			int type, int port, 
			KBPortalImple.initApplicationParameter initParams,
			String key) {
		
		boolean hasRegisterSuccess;
		hasRegisterSuccess = mKBPortalImple.registerUser(strSN, ip1, 
				PackageName, sharedPre, type, port, 1, initParams, key);
		KBLogger.e(TAG, "主默认地址注册  " + hasRegisterSuccess);
		if(hasRegisterSuccess){
			return true;
		}else{
			// Count 2 enables the stored-response fallback, but any earlier attempt that failed
			// with an authentication error has already emptied the stored authString.
			hasRegisterSuccess = mKBPortalImple.registerUser(strSN, ip2, 
					PackageName, sharedPre, type, port, 2, initParams, key);
			KBLogger.e(TAG, "备用默认地址注册 " + hasRegisterSuccess);
			return hasRegisterSuccess;
		}
	}  
}
