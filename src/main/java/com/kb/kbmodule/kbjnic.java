/*
 * Java side of a native module loaded from the "kbmodulejni" library: each public method logs and
 * forwards its arguments to a private native method, returning the native result unchanged.
 * initJniModule hands the object itself to native code, and events come back through
 * postEventFromNative, which expects a WeakReference to a kbjnic, resolves it and calls
 * handle_events on that object. handle_events logs the event and passes its four ints to whichever
 * onStateChangeLisenser was last set, or only logs it when none is set.
 */
package com.kb.kbmodule;

import com.kb.helper.KBLogger;

import java.lang.ref.WeakReference;

public class kbjnic {
    static {
    	
       
       // Runs once, when the class is initialized, so the library is loaded before any native
       // method can be called; if it cannot be found, class initialization fails with
       // UnsatisfiedLinkError.
       System.loadLibrary("kbmodulejni");
         
       
    }
    private String TAG ="kbjnic";
    
        
        private onStateChangeLisenser monStateChangeLisenser;
        
        /**
         * Receives the four ints of each native event in the order they arrive in handle_events.
         */
        public interface onStateChangeLisenser{
            public void StateChanged(int msg,int ext0, int ext1, int  ext2);

        }
         @SuppressWarnings("unchecked")
    	public void postEventFromNative(Object module_ref,
    	            int msgwhat, int arg1, int arg2, int arg3 ) {
    	    	// module_ref must be a WeakReference; once its kbjnic has been collected, get()
    	    	// returns null and the event is silently dropped. Dispatch goes to the referenced
    	    	// object, not to this.
    	    	kbjnic mp = ( kbjnic)((WeakReference) module_ref).get();
    	        if (mp == null) {
    	            return;
    	        }
    	        mp.handle_events(msgwhat,arg1,arg2, arg3);

    	        return;
    	    }
    	    
    	    public void handle_events(int what, int arg1, int arg2, int arg3) throws IllegalStateException{
    	    	 KBLogger.i(TAG, "handle_events:" + what +":" + arg1 + ":" + arg2 + ":" + arg3);
                 
                 if(monStateChangeLisenser != null){
                 	monStateChangeLisenser.StateChanged(what, arg1, arg2, arg3);
                 }
    	    }
          
    	    /**
    	     * Replaces any earlier listener; passing null turns forwarding off again.
    	     */
    	    public void setonStateChangeLisenser(onStateChangeLisenser listener) {
    	    	monStateChangeLisenser = listener;
    	    }
    	    public String registerUser(String authserver,String packageName,String sn,String username,String password){
    	    	KBLogger.d(TAG, "setAuthServer");
    	    	return native_registerauth(authserver,packageName,sn,username,password);    	 	    	
    	    }
    	    
    	    public int initJniModule(int type,int playport,String authString) throws IllegalStateException{
   			 KBLogger.d(TAG, "initJniModule..type = " +type);
   			 KBLogger.d(TAG, "initJniModule..playport = " +playport);
   			 KBLogger.d(TAG, "initJniModule..authString = " +authString);
   			 // Passing this gives native code the object to which events are later routed.
   			 int result_id = native_newmodule(this,type,playport,authString);
   			 KBLogger.d(TAG, "initJniModule..result_id = " + result_id);
   			 return result_id;

   		}
    	    public int playCodeAuthentication(int type,String authserver,String code,String AuthString){
    	    	KBLogger.d(TAG, "playCodeAuthentication");
    	    	return native_codeauthentication(type,authserver,code,AuthString);
    	    }
    	    public int startDownload(int type,String code ) throws IllegalStateException{
    	    	KBLogger.d(TAG, "startDownload .. type = " + type);
    	    	return native_startdownload(type, code);
    	    }
    	    public int stopDownload(int type){
    	    	 KBLogger.d(TAG, "stopDownload .. type = " + type);
    	    	 return native_closecontent(type);
    	    }
    	    public int destoryJniModule(int type){
    	    	int result = native_releasemodule(type);
    	    	KBLogger.d(TAG, "destoryJniModule..type = " + type + " result = " + result);
    	    	return result;
    	    }    	    

        private native String native_registerauth(String authserver,String packageName,String sn,String username,String password);
    	private native int native_newmodule(Object jni_module_this,int type,int playport,String authString);
    	private native int native_startdownload(int type,String code);
    	private native int native_codeauthentication(int type,String authserver,String code,String authString);
    	private native int native_closecontent(int type);
    	private native int native_releasemodule(int type);  
        
            
}
