/*
 * Declares the registration call that both the direct implementation and the address-failover
 * proxy provide.
 */
package com.kb.helper;

import android.content.SharedPreferences;

public interface KBPortalInterface {
	boolean registerUser(String strSN, String AAAIP, String PackageName, SharedPreferences sharedPre, int type, int port, int count, 
			KBPortalImple.initApplicationParameter initParams,
			String key);
}
