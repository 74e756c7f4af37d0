/*
 * Operations of the native download module used by the player: registration, authentication check,
 * module init and release, and starting and stopping a download.
 */
package com.kb.moudle;

public interface PlayerJniInterface {
	
	public String registerUser(String authserver,String pagekageName,String sn,String username,String password);
	public boolean hasAuth(int type,String authserver,String code, String authString);
	public int startDownload(int type,String code);
	public int stopDownload(int type);
	public int initJniModule(int type,int playport,String authString);
    public int  destoryJniModule(int type);
	

}
