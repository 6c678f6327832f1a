package com.selnevik.aw1.net;

import com.base.utils.EventBusFactory;

public class Aw1Net {
	private static Aw1TCPSocketConnect connect = null;
	public static String lastSendData = null;
	
	private static Aw1TCPSocketCallback tcpSocketCallback = new Aw1TCPSocketCallback() {
		
		@Override
		public void tcp_receive(final byte[] _data) {
			// Decoded with the platform default charset, so both ends must agree on it.
			String data = new String(_data);
			System.out.println("返回的数据:"+data);
			Aw1NetAccept.HandlerData(data);
		}
		
		@Override
		public void tcp_out_time() {
			EventBusFactory.getInstance().post("timeout");
		}
		
		@Override
		public void tcp_disconnect() {
		}
		
		@Override
		public void tcp_connect_out_time() {
		}
		
		@Override
		public void tcp_connect_fail() {
		}
		
		@Override
		public void tcp_connected() {
			if(lastSendData != null){
				connect.write(lastSendData.getBytes());
			}
		}
	};

	public static void getStart(final String ip,final int port,String serviceMsg){
		final Aw1TCPSocketConnect tcpConnect = new Aw1TCPSocketConnect(tcpSocketCallback);
		connect = tcpConnect;
		lastSendData = serviceMsg;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(ip.indexOf("www.") >= 0){
					if (tcpConnect.isAddressYuming(ip)) {
						tcpConnect.setAddressPort(port);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					new Thread(tcpConnect).start();
					}
				}else{
					tcpConnect.setAddress(ip, port);
					new Thread(tcpConnect).start();
				}
			}
		}).start();
	}
	
	public static void getSend(String serviceMsg){
		lastSendData = serviceMsg;
		// Must follow getStart and not follow getClose: connect is null otherwise and this call
		// throws NullPointerException.
		if(connect.getIsConnect()){
			connect.write(serviceMsg.getBytes());
		}
	}
	
	public static void getClose(){
		if(connect != null){
			connect.disconnect();
		}
		connect = null;
		// Clearing the message keeps a later tcp_connected from writing stale data.
		lastSendData = null;
	}
}
