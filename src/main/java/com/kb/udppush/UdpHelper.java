package com.kb.udppush;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.kb.helper.KBLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Listens for the stream module's UDP messages on a port and re-sends each one as the broadcast
 * "com.kb.kbmodule.udpmessage" with the datagram text in extra "udp_message" (the module's
 * "key=CODE TEXT", e.g. "key=21700 resource not found"), which the players parse. Holds a
 * multicast lock while listening when a WifiManager is given. Runs until stop().
 */
public class UdpHelper implements Runnable {
	private static final String TAG = "UdpHelper";
	public static final String ACTION_UDP_MESSAGE = "com.kb.kbmodule.udpmessage";
	public static final String EXTRA_UDP_MESSAGE = "udp_message";

	private Context mContext;
	private WifiManager.MulticastLock mLock;
	private int mPort;
	private volatile boolean isRunning = true;
	private volatile DatagramSocket mSocket;

	public UdpHelper(Context context, WifiManager wifiManager, int port) {
		mContext = context;
		mPort = port;
		if (wifiManager != null) {
			mLock = wifiManager.createMulticastLock(TAG);
		}
	}

	@Override
	public void run() {
		if (mLock != null) {
			mLock.acquire();
		}
		try {
			mSocket = new DatagramSocket(mPort);
			byte[] buffer = new byte[1024];
			while (isRunning) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				mSocket.receive(packet);
				String message = new String(packet.getData(), packet.getOffset(), packet.getLength(), "UTF-8").trim();
				KBLogger.d(TAG, "udp message: " + message);
				Intent intent = new Intent(ACTION_UDP_MESSAGE);
				intent.putExtra(EXTRA_UDP_MESSAGE, message);
				mContext.sendBroadcast(intent);
			}
		} catch (IOException e) {
			// stop() closes the socket, which ends a blocked receive with an exception.
			if (isRunning) {
				KBLogger.e(TAG, "udp listener on port " + mPort + " failed: " + e.getMessage());
			}
		} finally {
			if (mSocket != null) {
				mSocket.close();
			}
			if (mLock != null && mLock.isHeld()) {
				mLock.release();
			}
		}
	}

	public void stop() {
		isRunning = false;
		DatagramSocket socket = mSocket;
		if (socket != null) {
			socket.close();
		}
	}
}
