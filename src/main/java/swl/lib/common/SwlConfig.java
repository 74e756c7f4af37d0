package swl.lib.common;

import android.os.Parcel;

/**
 * Static queries to the native service. Each call sends an empty or one-int request and waits for
 * the reply.
 */
public class SwlConfig {

	
	/*
	1.success:
	1) desc:get service hello api version.
    2) func: String getHelloVersion()
    3) pars: 
    4) reply: 
			int   : 0	: for num
			String: 	: version string
	2.failed:	
	3.notes:

	*/
	public static String getHelloVersion() {
		// Both parcels are obtained before the try so the finally always recycles them. The reply
		// is fully read before that happens.
		Parcel reply = Parcel.obtain();
		Parcel data = Parcel.obtain();

		try {
			// Flags 0 makes this a blocking two-way call. If the service is not registered,
			// getSwlService returns null and the resulting exception also ends in null.
			SwlService.getInterface().getSwlService().transact(SwlBinderDef.TRANSACT_GET_HELLO_VERSION, data, reply, 0);
			int res = reply.readInt();
			// The reply starts with a status int. Anything but 0 returns null without reading the
			// string.
			if (res != 0) {
				return null;
			}

			return reply.readString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			data.recycle();
			reply.recycle();
		}
	}


	/*
	1.success:
	1) desc:get system hardware version
    2) func: String getHandwareVersion()
    3) pars: 
    4) reply:
    		int: 0		: for num
    		String: 	: the version string
	2.failed:
	3.notes: 


	*/
	public static String getHandwareVersion() {
		Parcel reply = Parcel.obtain();
		Parcel data = Parcel.obtain();

		try {
			// Same reply layout as getHelloVersion: status int, then the string.
			SwlService.getInterface().getSwlService().transact(SwlBinderDef.TRANSACT_GET_HANDWARE_VERSION, data, reply, 0);
			int res = reply.readInt();
			if (res != 0) {
				return null;
			}

			return reply.readString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			data.recycle();
			reply.recycle();
		}		
	}



	/*
	1.success:
	1) desc: get system software version
    2) func: String getSystemVersion()
    3) pars: 
    4) reply:
    		int: 0		: for num
    		String: 	: the version string
	2.failed:
	3.notes: 
		
	
	*/	
	public static String getSystemVersion() {
		Parcel reply = Parcel.obtain();
		Parcel data = Parcel.obtain();

		try {
			// Same reply layout as getHelloVersion: status int, then the string.
			SwlService.getInterface().getSwlService().transact(SwlBinderDef.TRANSACT_GET_SYSTEM_VERSION, data, reply, 0);
			int res = reply.readInt();
			if (res != 0) {
				return null;
			}

			return reply.readString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			data.recycle();
			reply.recycle();
		}
	}



	/*
	1.success:
	1) desc: get customer name
    2) func: String getCustomerName()
    3) pars:
    4) reply:	
    		int: 0 	: for num
    		String: 	: the name string
	2.failed:
	3.notes:
	

	*/	
	public static String getCustomerName() {
		Parcel reply = Parcel.obtain();
		Parcel data = Parcel.obtain();

		try {
			SwlService.getInterface().getSwlService().transact(SwlBinderDef.TRANSACT_GET_CUSTOMER_NAME, data, reply, 0);
			int res = reply.readInt();
			if (res != 0) {
				return null;
			}

			return reply.readString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			data.recycle();
			reply.recycle();
		}		
	}



	/*
	1.success:
	1) desc: get product name
    2) func: String getProductName()
    3) pars:  
    4) reply:
    		int: 0 	: for num
    		String: 	: the name string
	2.failed:
	3.notes:
	

	*/		
	public static String getProductName() {
		Parcel reply = Parcel.obtain();
		Parcel data = Parcel.obtain();

		try {
			SwlService.getInterface().getSwlService().transact(SwlBinderDef.TRANSACT_GET_PRODUCT_NAME, data, reply, 0);
			int res = reply.readInt();
			if (res != 0) {
				return null;
			}

			return reply.readString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			data.recycle();
			reply.recycle();
		}	
	}



	/*
	1.success:
	1) desc: check the function enable or disable.
    2) func: boolean isFunctionEnadble(int func_id)
    3) pars: 
           int func_id : func_id_def
    4) reply:
           int : 0--disable , 1--enable
	2.failed:
	3.notes:
	

	*/		
	public static boolean isFunctionEnadble(int func_id) {
		boolean res = false;

		Parcel reply = Parcel.obtain();
		Parcel data = Parcel.obtain();
		// The function id is the only request field and must be written before transact.
		data.writeInt(func_id);
		try {
			SwlService.getInterface().getSwlService().transact(SwlBinderDef.TRANSACT_IS_FUNCTON_ENABLE, data, reply, 0);
			// Unlike the string getters, this reply has no status code. The first int is the state
			// itself, and only 1 counts as enabled. Any failure returns false.
			int state = reply.readInt();
			if (state == 1) {
				res = true;
			}		
			return res;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			data.recycle();
			reply.recycle();
		}	

		return res;
	}



	public static String getNetUpgradeUrl() {
		Parcel reply = Parcel.obtain();
		Parcel data = Parcel.obtain();

		try {
			SwlService.getInterface().getSwlService().transact(SwlBinderDef.TRANSACT_GET_NET_UPGRADE_URL, data, reply, 0);
			int res = reply.readInt();
			if (res != 0) {
				return null;
			}

			return reply.readString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			data.recycle();
			reply.recycle();
		}	
	}	
	
}
