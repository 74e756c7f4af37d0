/*
 * Lazily holds the Binder of the native service, found by name through ServiceManager. Both
 * methods look it up again whenever the stored Binder is null or pingBinder fails. Callers chain
 * getInterface().getSwlService().transact(...), and getSwlService returns null when no service is
 * registered.
 */
package swl.lib.common;

import android.os.IBinder;
import android.os.ServiceManager;

public class SwlService {
	private final static String TAG = "SWL_SERVICE";
	private static SwlService mSwlService = null; 
	private static IBinder mRemote = null;

	public static SwlService getInterface ()
	{
		if(mSwlService == null){
       		mSwlService = new SwlService();
       		mRemote = ServiceManager.getService (SwlBinderDef.SWL_SERVER_NAME);
    	}

    	if (mRemote == null || !mRemote.pingBinder()) {
    		mRemote = ServiceManager.getService (SwlBinderDef.SWL_SERVER_NAME);
    	}

		
	    return mSwlService;
	}

    public IBinder getSwlService() {
    	if(mRemote == null){
    		mRemote = ServiceManager.getService (SwlBinderDef.SWL_SERVER_NAME);
    	}
    	if (mRemote == null || !mRemote.pingBinder()) {
    		mRemote = ServiceManager.getService (SwlBinderDef.SWL_SERVER_NAME);
    	}    	
	    return mRemote;
	}
}
