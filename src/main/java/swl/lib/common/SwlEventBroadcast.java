/*
 * Receives callbacks from the native service as a local Binder and turns each one into a
 * broadcast. getInterface registers the singleton with the service once. After that, the service
 * calls onTransact with a CALLBACK_* code, and the matching SwlConstant action is sent through the
 * stored Context.
 */
package swl.lib.common;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public class SwlEventBroadcast extends Binder {
	public static SwlEventBroadcast mSwlEventBroadcast = null;
	public static Context mContext = null;
	/**
	 * Used only during registration; getInterface recycles both in its finally block.
	 */
	private static Parcel data = null, reply = null;

	private Intent intent_in = null;
	private Intent intent_out = null;
	private Intent intentMsgShow = null;
	private Intent intentMsgHide = null;

	private Intent intentBroadcastFunctonEnable = null;

	/**
	 * Creates the single instance and registers it once through TRANSACT_SET_CALLBACK. Later calls
	 * return it without registering again. When the service is missing or the registration fails,
	 * null is returned and the next call tries again. The first non-null context is kept.
	 */
	public static SwlEventBroadcast getInterface(Context ctx) {
		if (mSwlEventBroadcast == null) {
			mSwlEventBroadcast = new SwlEventBroadcast();
			mContext = ctx;
			data = Parcel.obtain();
			reply = Parcel.obtain();
			// Writing this object as a strong binder lets the service hold it and call back into
			// onTransact.
			data.writeStrongBinder(mSwlEventBroadcast);
			try {
				SwlService.getInterface().getSwlService().transact(SwlBinderDef.TRANSACT_SET_CALLBACK, data, reply, 0);
			} catch (Exception e) {
				mSwlEventBroadcast = null;
			} finally {
				data.recycle();
				reply.recycle();
			}
		}
		if (mContext == null) {
			mContext = ctx;
		}
		return mSwlEventBroadcast;
	}

	@Override
	public synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
			case SwlBinderDef.CALLBACK_DONGLE_PLUGIN_EVENT: {
				intent_in = new Intent(SwlConstant.ACTION_DONGLE_PLUGIN);
				mContext.sendBroadcast(intent_in);
			}
			break;

			case SwlBinderDef.CALLBACK_DONGLE_PLUGOUT_EVENT: {
				intent_out = new Intent(SwlConstant.ACTION_DONGLE_PLUGOUT);
				mContext.sendBroadcast(intent_out);
			}
			break;

			case SwlBinderDef.CALLBACK_SHOW_AUTH_MSG: {
				intentMsgShow = new Intent(SwlConstant.ACTION_SHOW_AUTH_MSG);
				// The auth message text is the first string in the incoming Parcel and is
				// delivered in the "msg" extra.
				intentMsgShow.putExtra("msg", data.readString());
				mContext.sendBroadcast(intentMsgShow);
			}
			break;

			case SwlBinderDef.CALLBACK_HIDE_AUTH_MSG: {
				intentMsgHide = new Intent(SwlConstant.ACTION_HIDE_AUTH_MSG);
				mContext.sendBroadcast(intentMsgHide);
			}
			break;

			default:
				// Unknown codes go to Binder's default handling, whose result is returned.
				return super.onTransact(code, data, reply, flags);
		}
		return true;
	}
}
