/*
 * Wraps one blocking java.net.Socket. connect opens it with a timeout of 10 seconds, or whatever
 * setTimeOut set before, wraps its streams and reports tcp_connected or tcp_connect_fail. write
 * sends and flushes, and read loops on the input stream, delivering messages through tcp_receive.
 * disconnect shuts down and closes the streams and socket, reports tcp_disconnect even on failure,
 * and nulls every field. read blocks its thread until the stream ends or fails; write and read do
 * nothing while the streams are null.
 */
package com.selnevik.aw1.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Aw1TCPSocketFactory {
	private Socket mSocket;
	private DataOutputStream out;
	private DataInputStream in;
	private byte[] buffer = new byte[1024];
	private byte[] tmpBuffer;// 临时存放狗一长度数据
	private int timeOut = 10000;
	private Aw1TCPSocketCallback callback;

	public Aw1TCPSocketFactory(Aw1TCPSocketCallback callback) {
		this.callback = callback;
	}

	public void connect(final String ip, final int port) throws IOException {
		mSocket = new Socket();
		InetSocketAddress address = new InetSocketAddress(ip, port);
		// A timeout or refusal throws IOException to the caller, so tcp_connect_fail is reached
		// only when connect returns and isConnected still reports false.
		mSocket.connect(address, timeOut);
		System.out.println("socket=="+isConnected()+"ip=="+ip+"port=="+port);
		//连接成功
		if(isConnected()){
			out = new DataOutputStream(mSocket.getOutputStream());
			in = new DataInputStream(mSocket.getInputStream());
			callback.tcp_connected();
		}else{
			callback.tcp_connect_fail();
		}
	}

	// 设置超时时间
	public void setTimeOut(int _timeOut) {
		timeOut = _timeOut;
	}

	public boolean isConnected() {
		if (mSocket != null && !mSocket.isClosed()) {
			return mSocket.isConnected();
		} else {
			return false;
		}
	}

	public void write(byte[] data) throws IOException {
		if(out != null){
			out.write(data);
			out.flush();
		}
	}
	//设置TCP读取无超时时间
	public void setUnOutTime(){
		try {
			// A timeout of 0 makes reads block with no limit.
			mSocket.setSoTimeout(0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	//设置TCP读取超时时间
	public void setReadOutTime(){
		try {
			// After 5000 ms without data, read() in this class gets SocketTimeoutException, an
			// IOException, so the link is disconnected.
			mSocket.setSoTimeout(5000);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void disconnect() {
		try {
			if (mSocket != null) {
				if (!mSocket.isInputShutdown()) {
					mSocket.shutdownInput();
				}
				if(!mSocket.isOutputShutdown()){
					mSocket.shutdownOutput();
				}
			}
			if(out != null){
				out.close();
			}
			if(in != null){
				in.close();
			}
			if (mSocket != null && !mSocket.isClosed()) {
				mSocket.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even when closing throws; nulling the fields afterwards makes isConnected
			// return false and write do nothing until the next connect.
			callback.tcp_disconnect();
			out = null;
			in = null;
			mSocket = null;
		}
	}

	public void read() {
		try {
			int length = 0;

			// When the peer ends the stream, read returns -1, the loop exits, and this method
			// returns without calling disconnect.
			if (in != null) {
				ByteArrayOutputStream dataBytes = new ByteArrayOutputStream();
				// Text builds up across reads until a chunk shorter than 1024 bytes ends the
				// message: a message of exactly 1024 bytes is delivered only after the next read.
				// Ends when read returns -1 or 0.
				while ((length = in.read(buffer)) > 0) {
					tmpBuffer = new byte[length];
					System.arraycopy(buffer, 0, tmpBuffer, 0, length);
					dataBytes.write(tmpBuffer, 0, length);
					if (tmpBuffer.length < buffer.length) {
						// Bytes are turned into a String and back with the default charset before
						// they reach the callback.
						callback.tcp_receive(new String(dataBytes.toByteArray()).getBytes());
						dataBytes.reset();
					}
				}
			}
		} catch (IOException e) {
			Log.e("eeeeeeeeee", "eeeeeeeeeeeeeee");
			e.printStackTrace();
			disconnect();
		}
	}

}
