package swl.lib.common;

import android.os.Parcel;

/**
 * Device identity queries, using the same blocking transact and parcel recycling as SwlConfig.
 */
public class SwlDeviceInfo {
    private static final String TAG = "SOWELL-DeviceInfo";

    public SwlDeviceInfo() {}

	/*
	1.success:
	1) desc: get stb serial number 
    2) func: String getStbSn()
    3) pars: 
    4) reply: 
			int   : 0	: for num
			String: 	: stb serial number string
	2.failed:	
	3.notes:

	*/
    public static String getStbSn() {
		Parcel reply = Parcel.obtain();
		Parcel data = Parcel.obtain();

		try {
			SwlService.getInterface().getSwlService().transact(SwlBinderDef.TRANSACT_GET_STB_SN, data, reply, 0);
			int res = reply.readInt(); //avoid parse error
			// Non-zero status returns null. The serial string is read only after status 0.
			if (res != 0) {
				return null;
			}

			String sn = reply.readString();

			return sn;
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
	1) desc: get stb mac address 
    2) func: String getStbMac()
    3) pars: 
    4) reply: 
			int   : 0	: for num
			String: 	: stb mac string
	2.failed:	
	3.notes:

	*/
	public static String getStbMac() {
		Parcel reply = Parcel.obtain();
		Parcel data = Parcel.obtain();

		try {
			SwlService.getInterface().getSwlService().transact(SwlBinderDef.TRANSACT_GET_STB_MAC, data, reply, 0);
			int res = reply.readInt(); //avoid parse error
			// Same layout as getStbSn: status int, then the address string.
			if (res != 0) {
				return null;
			}

			String mac = reply.readString();

			return mac;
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
	1) desc: check the dongle is valid
    2) func: boolean getDongleIsValid()
    3) pars:
    4) reply:
    		int: 0		: valid
    		     other	: invalid
	2.failed:
	3.notes:
	

	*/	
	public static boolean getDongleIsValid() {
        boolean res = false;

		Parcel reply = Parcel.obtain();
		Parcel data = Parcel.obtain();

		try {
			SwlService.getInterface().getSwlService().transact(SwlBinderDef.TRANSACT_IS_DONGLE_VALID, data, reply, 0);
			// Here 0 means valid, the reverse of isFunctionEnadble where 1 means enabled. Any
			// other value or a failed call gives false.
			int state = reply.readInt();
			if (state == 0) {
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



	/*
	1.success:
	1) desc: get dongle device serial number
    2) func: String getDongleSn()
    3) pars:
    4) reply:
    		int: 0 	: for num
    		String: 	: the serial number string
	2.failed:
	3.notes:
	

	*/		
	public static String getDongleSn() {
		Parcel reply = Parcel.obtain();
		Parcel data = Parcel.obtain();

		try {
			SwlService.getInterface().getSwlService().transact(SwlBinderDef.TRANSACT_GET_DONGLE_SN, data, reply, 0);
			int res = reply.readInt(); //avoid parse error
			if (res != 0) {
				return null;
			}

			String sn_name = reply.readString();

			return sn_name;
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
	1) desc: run ping command on the service
    2) func: boolean testPingCmdIsValid(int times)
    3) pars:
           int: value passed to the service
   	4) reply:
   			int: 0	: ok
   			     other	: failed
	2.failed:
	3.notes:
	

	*/		
    public static boolean testPingCmdIsValid(int times) {
		boolean res = false;
		Parcel reply = Parcel.obtain();
		Parcel data = Parcel.obtain();

		// The argument is the single request int. A reply of 0 means the command succeeded;
		// anything else or an exception gives false.
		data.writeInt(times);

		try {
			SwlService.getInterface().getSwlService().transact(SwlBinderDef.TRANSACT_RUN_CMD, data, reply, 0);
			int state = reply.readInt();
			if (state == 0) {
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

}
