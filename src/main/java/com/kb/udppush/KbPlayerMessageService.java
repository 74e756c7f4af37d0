/*
 * Bound Android service that runs a UDP listener on a background thread. A caller binds, gets the
 * service through MyBinder.getService, and calls startUdpListener with a port, and each call stops
 * any previous UdpHelper before starting a new one. Unbinding stops the listener. Client sends one
 * test datagram to that port on the loopback address.
 */
package com.kb.udppush;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * 提供消息推送服务
 */
public class KbPlayerMessageService extends Service {

	private String TAG = "KbMessageService";
	private UdpHelper udphelper;

	/**和activity公用变量**/
	private int port = 10200;
	/**
	 * Returned to every binder, so callers reach this service instance and call its public methods
	 * directly.
	 */
	private IBinder mIbinder = new MyBinder();

	public class MyBinder extends Binder {

		public KbPlayerMessageService getService() {

			return KbPlayerMessageService.this;

		}

	}

	public IBinder onBind(Intent intent) {
		return mIbinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// START_STICKY asks the system to recreate a killed service, but the listener only starts
		// again on a new startUdpListener call.
		return START_STICKY;
		
	}
	
	
	//启动udp监听
	public void startUdpListener(int pt) {
		
		this.port = pt;
		// A listener of an earlier start lets go of its socket first.
		stopUdpListner();
		
		WifiManager myWifiManager = (WifiManager) this.getSystemService(WIFI_SERVICE);

	    // The helper runs on its own thread so listening never blocks the main thread.
	    udphelper = new UdpHelper(KbPlayerMessageService.this,myWifiManager,port);	

		Thread tReceived = new Thread(udphelper);

		tReceived.start();
		
		super.onCreate();
	
	}
	//停止udp
	public void stopUdpListner() {
		if(udphelper!=null){
			udphelper.stop();
		}
	}


	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy()......");
	}

	/** 向本机监听端口发送一条UDP测试消息 **/
	public class Client implements Runnable {

		public void run() {
			try {
				// An interrupt cuts the five-second wait short but only gets logged, so the send
				// still happens.
				Thread.sleep(5000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			DatagramSocket socket = null;
			try {
				InetAddress serverAddr = InetAddress.getByName("127.0.0.1");

				socket = new DatagramSocket();

				String str = "21000";
				byte data[] = str.getBytes();
				Log.e("1111", new String(data));
				// Uses the current port field, which is 10200 by default or else the port from the
				// last startUdpListener call.
				DatagramPacket packet = new DatagramPacket(data, data.length,
						serverAddr, port);

				socket.send(packet);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (socket != null) {
					socket.close();
				}
			}
			System.out.println("client run().......");
		}
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		//在这里用来关闭udp 监听线程
		stopUdpListner();
		System.out.println("调用者退出了");
		return super.onUnbind(intent);
	}
}
