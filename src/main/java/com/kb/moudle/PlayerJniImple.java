/*
 * Implements PlayerJniInterface by delegating each call to one kbjnic created in the constructor,
 * registering the given listener on it so native state changes reach the caller.
 */
package com.kb.moudle;

import com.kb.kbmodule.kbjnic;

public class PlayerJniImple  implements PlayerJniInterface{
	private kbjnic yuejnic;
	private  kbjnic.onStateChangeLisenser mLisener;
	
	public PlayerJniImple(kbjnic.onStateChangeLisenser mLisener) {
		this.mLisener = mLisener;
		yuejnic= new kbjnic();
		yuejnic.setonStateChangeLisenser(mLisener);
	}

	

	@Override
	public boolean hasAuth(int type, String authserver, String code,
			String authString) {
		int result = yuejnic.playCodeAuthentication(type, authserver, code, authString);
		// Only a positive native result counts as authenticated; zero and negative results give
		// false.
		return result > 0 ? true : false;
	}

	@Override
	public String  registerUser(String authserver,String pagekageName,String sn,String username,String password) {

		return  yuejnic.registerUser(authserver, pagekageName, sn, username, password);
	}

	@Override
	public int startDownload(int type, String code) {
		return yuejnic.startDownload(type, code);
		
	}

	@Override
	public int stopDownload(int type) {
		return yuejnic.stopDownload(type);
	}

	@Override
	public int initJniModule(int type, int playport, String authString) {

		return yuejnic.initJniModule(type, playport, authString);
	}

	@Override
	public int destoryJniModule(int type) {
		
		return yuejnic.destoryJniModule(type);
	}

}
