/*
 * Sends one framed UTF-8 message to a device on the LAN over a fresh TCP connection, then posts
 * the framed reply as an OnLANMsg event. onLanSocket starts a new LanSocketThread for each call.
 * The thread connects to the given IP on CGI's LAN port and writes three fixed bytes, the
 * MyUtil.toHH length bytes and the body, then polls for a reply. A reply needs a five-byte header
 * whose bytes 3 and 4 give the body length big-endian. The body is posted with the caller's gid,
 * and nothing is posted if no complete reply arrives.
 */
package com.selnevik.p70;

import android.os.SystemClock;

import com.base.data.CGI;
import com.base.event.OnLANMsg;
import com.base.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.MyUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class LanSocket {


	private static final Log LOG = Log.getLog();


	private BlockingQueue<String> msgQueue  = new ArrayBlockingQueue<String>(50);
	private LanSocketThread sendThread;

	/**
	 * Each call opens its own connection on its own thread, so calls run in parallel and return
	 * before any reply.
	 */
	public void onLanSocket(String ip,String gid,String messag) {
		sendThread = new LanSocketThread(ip,gid,messag);
		sendThread.start();
	}
	public class LanSocketThread extends Thread {

		private String sendMsg;
		private String mip;
		private String mgid;
		private OutputStream outStream;
		private InputStream inputStream;
		private int available;

		public LanSocketThread(String ip,String gid,String msg) {
			sendMsg = msg;
			mip = ip;
			mgid = gid;

		}

		@Override
		public void run() {
			super.run();

			Socket socket = new Socket();
			try {
				LanSocket.LOG.i("ip:"+mip+"/gid："+mgid);

				socket.connect(new InetSocketAddress(mip, CGI.INSTANCE.getLAN_PORT()));
				outStream = socket.getOutputStream();
				inputStream = socket.getInputStream();


				// Replies are read with a matching layout: three single bytes, then a two-byte
				// length, then the body.
				byte[] header = new byte[] {0x01,0x03,0x02};

				// The length counts the UTF-8 bytes of the body; e.g. "abc" gives 3 and 3 bytes.
				byte[] dataContent = sendMsg.getBytes("utf-8");
				short length = (short) dataContent.length;
				byte[] lengthB = MyUtil.toHH(length);

				byte[] content = new byte[header.length + lengthB.length];
				System.arraycopy(header, 0, content, 0, header.length);
				System.arraycopy(lengthB, 0, content, header.length,lengthB.length);

				byte[] bytes = new byte[content.length + dataContent.length];
				System.arraycopy(content, 0, bytes, 0, content.length);
				System.arraycopy(dataContent, 0, bytes, content.length,dataContent.length);
				outStream.write(bytes);
				outStream.flush();
				// Waits up to 500 polls of 10 ms, about 5 seconds, for the first reply bytes. If
				// none come, no event is posted and the streams are closed.
				for (int i = 0; i < 500;i++) {
					available = inputStream.available();
					if(available <= 0){
						SystemClock.sleep(10);
						continue;
					}
					break;
				}
				if(available > 0) {
					// The buffer holds at least 5 bytes, so the header fits even when fewer bytes
					// were available.
					byte[] bt = new byte[Math.max(available, 5)];
					int received = inputStream.read(bt);
					if (received >= 0 && received < 5) {
						received = readMore(bt, received, 5);
					}
					// A reply shorter than the header is dropped by forcing received to 0.
					if (received < 5) {
						received = 0;
					}
				if (received >= 5) {
					byte version = bt[0];
					byte from = bt[1];
					byte to = bt[2];
					length = (short) ((bt[3] & 0xff)<<8 |( bt[4] & 0xff));

					byte[] bb = new byte[2];
					bb = new byte[]{bt[3],bt[4]} ;
					// The length is read big-endian: bytes 0x01 and 0x2C give 300.
					int bodyLength = (bt[3] & 0xff)<<8 |( bt[4] & 0xff);
					// If the body is incomplete, the buffer is resized to exactly header plus body
					// and then topped up.
					if (bodyLength > received - 5) {
						bt = Arrays.copyOf(bt, 5 + bodyLength);
						received = readMore(bt, received, 5 + bodyLength);
					}

					// The body is used only when the whole declared length has arrived.
					if (bodyLength <= received - 5) {
						byte[] body = new byte[bodyLength];
						System.arraycopy(bt,5,body,0,body.length);
						String bodyText = new String(body);
						LOG.e("requst++" + bodyText);
						// The event carries the gid given to onLanSocket, so subscribers can tell
						// which request the reply answers.
						EventBusFactory.getInstance().post(new OnLANMsg(mgid,bodyText));
					}
				}
				}
				inputStream.close();
				outStream.close();
				socket.close();

			} catch (SocketTimeoutException e0) {
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				try {
					socket.close();
				} catch (IOException e2) {
				}
			}

		}

		/**
		 * Reads into bt from offset received until want bytes are held, asking only for the
		 * missing count so no bytes past the frame are read. Each empty poll sleeps 10 ms and
		 * counts toward a 500-poll limit that successful reads do not reset. End of stream stops
		 * the loop early. Returns the total held, which may be below want.
		 */
		private int readMore(byte[] bt, int received, int want) throws IOException {
			for (int i = 0; i < 500 && received < want; ) {
				if (inputStream.available() <= 0) {
					SystemClock.sleep(10);
					i++;
					continue;
				}
				int n = inputStream.read(bt, received, want - received);
				if (n < 0) {
					break;
				}
				received += n;
			}
			return received;
		}
	}
	/**
	 * Logs each byte as a two-digit uppercase hex string, one log line per byte; for example, 0x0A
	 * logs "0A".
	 */
	public static void printHexString(byte[] b)   
    {   
        for (int i = 0; i < b.length; i++)   
        {   
        String hex = Integer.toHexString(b[i] & 0xFF);   
            if (hex.length() == 1)   
            {   
        hex = '0' + hex;   
            }   
         
            Log.e("", hex.toUpperCase()+"");   
        }   
   
    }

}
