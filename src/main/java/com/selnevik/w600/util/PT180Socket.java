/*
 * Keeps one TCP connection to a device on the local network and exchanges framed UTF-8 text with
 * it. The constructor starts a connect thread. Once connected, a ReadThread polls the stream,
 * queues the bytes in a LoopBuffer and takes out whole frames (a 5-byte header carrying a
 * big-endian length in bytes 3 and 4, then the body). It posts each body with the Gid as an
 * OnLANMsg. sendLANMsg frames and writes on a background thread and reconnects before one retry if
 * that fails. A heartbeat on the main-looper Handler reconnects while no socket exists, until
 * socketStop clears the running flag.
 */
package com.selnevik.w600.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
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
import java.net.SocketException;

/**
 * TCP client for the local device: frames outgoing JSON-like text, reassembles incoming frames,
 * and reconnects when the heartbeat finds no live connection.
 */
public class PT180Socket {

    private static final Log LOG = Log.getLog();
    /**
     * Sixty seconds; the heartbeat checks this often that a connection is up (none after a failed
     * connect, or once the socket is closed) and reconnects if not; an idle link is left alone.
     */
    private final static long HEART_BEAT_RATE = 60 * 1000;//心跳间隔60000
    /**
     * Null while no connection is up. It is set only by initSocket after connect succeeds and
     * cleared by releaseLastSocket; sendMsg and the heartbeat both test it.
     */
    private Socket mSocket;
    private int PORT = CGI.INSTANCE.getLAN_PORT();
    private String IP = "";
    private ReadThread mReadThread;
    private Handler mHandler;
    private String Gid;
    /**
     * Set in the constructor and cleared only by socketStop; the heartbeat and the read loop both
     * stop once it is false.
     */
    private boolean isStartSocket = false;
    byte[] DateBuff;
    /**
     * Reassembly queue of 10240 bytes, shared by the read thread and by the heartbeat and
     * socketStop, which clear it.
     */
    private LoopBuffer mLoopBuffer;

    public PT180Socket(String ipAddress, String Gid, Context context) {
        mHandler = new Handler(context.getMainLooper());
        isStartSocket = true;
        this.IP = ipAddress;
        this.Gid = Gid;
        DateBuff = new byte[10240];
        mLoopBuffer = new LoopBuffer(10240);
        // With a null or empty IP no connect is attempted, and since only initSocket schedules the
        // heartbeat, nothing retries later.
        if (null != IP && IP.length() > 0) {
            InitSocketThread initSocketThread = new InitSocketThread();
            initSocketThread.start();
        }
    }

    public void sendLANMsg(final String sendMsg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret = sendMsg(sendMsg);
                if (ret < 0) {
                    mHandler.removeCallbacks(heartBeatRunnable);
                    if (mReadThread != null) {
                        mReadThread.release();
                    }
                    // releaseLastSocket nulls mSocket, so the second sendMsg below waits in its
                    // poll until the new connection is assigned. Its return value is discarded.
                    releaseLastSocket(mSocket);
                    InitSocketThread initSocketThread = new InitSocketThread();
                    initSocketThread.start();
                    //尝试重新连接,再发一次
                    sendMsg(sendMsg);
                }
            }
        }).start();
    }

    public int sendMsg(String msg) {
        // Polls every 500 ms up to 20 times, so a caller may block about 10 seconds waiting for a
        // connection. It returns 0 when sent, -1 when there is still no socket, -2 when the socket
        // is closed or its output shut down, and -3 when the write fails.
        int recount = 0;
        while (recount < 20 && mSocket == null) {
            SystemClock.sleep(500);
            recount++;
        }

        if (mSocket == null)
            return -1;

        try {
            if (mSocket.isClosed() || mSocket.isOutputShutdown()) {
                return -2;
            }
            LOG.e("sendMsg ---》");
            OutputStream outputStream = mSocket.getOutputStream();
            // The length counts UTF-8 bytes, not characters, so "é" counts 2. The short cast keeps
            // 16 bits, so the value matches the body only below 32768 bytes.
            short bodyLength = (short) msg.getBytes("utf-8").length;
            byte header[] = new byte[]{0x01, 0x03, 0x02};
            byte[] lenByte = MyUtil.toHH(bodyLength);
            byte[] bodys = msg.getBytes("utf-8");
            // The frame is three fixed bytes, then the length bytes from MyUtil.toHH, then the
            // body, joined in one array so a single write sends the whole frame.
            byte[] newHeaderByte = new byte[header.length + lenByte.length];
            System.arraycopy(header, 0, newHeaderByte, 0, header.length);
            System.arraycopy(lenByte, 0, newHeaderByte, header.length, lenByte.length);

            byte[] sendBytes = new byte[newHeaderByte.length + bodys.length];
            System.arraycopy(newHeaderByte, 0, sendBytes, 0, newHeaderByte.length);
            System.arraycopy(bodys, 0, sendBytes, newHeaderByte.length, bodys.length);

            outputStream.write(sendBytes);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return -3;
        }
        return 0;
    }

    private void initSocket() throws SocketException {
        // mSocket is assigned only after connect returns, so sendMsg waits for the connection. A
        // failed connect is retried by the heartbeat.
        Socket socket = new Socket();
        try {
            // connect is given no timeout, so this thread blocks until the system gives up on the
            // address.
            socket.connect(new InetSocketAddress(IP, PORT));
        } catch (IOException e) {
            e.printStackTrace();
            releaseLastSocket(socket);
            mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
            return;
        }
        mSocket = socket;
        if (mSocket == null)
            return;
        // The 60 passed to setSoTimeout below is in milliseconds and affects only blocking reads;
        // ReadThread reads no more than available() reports.
        mSocket.setKeepAlive(true);
        //设置超时时间
        mSocket.setSoTimeout(60);
        //启动收数据socket
        mReadThread = new ReadThread(mSocket);
        mReadThread.start();//开启读数据线程
        //启动心跳检测
        mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
    }

    /**
     * Nulls mSocket whenever s is non-null, even when s is a ReadThread's own socket and not the
     * current one. If close throws, mSocket keeps its value.
     */
    private void releaseLastSocket(Socket s) {
        try {
            if (null != s) {
                if (!s.isClosed()) {
                    s.close();
                }
                mSocket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void socketStop() {
        // Clearing the flag first stops the read loop and keeps a heartbeat that still runs from
        // rescheduling. Emptying the buffer makes a later connection parse from a frame boundary.
        isStartSocket = false;
        if (null != mHandler) {
            mHandler.removeCallbacks(heartBeatRunnable);
        }
        if (mReadThread != null) {
            mReadThread.release();
        }
        if (mLoopBuffer != null) {
            mLoopBuffer.clear();
        }
        releaseLastSocket(mSocket);
    }

    /**
     * 重连、重连、再重连
     * 每次建立连接后 需要创建新的接收和心跳线程   网络断开时 之前的socket注意释放
     */
    private Runnable heartBeatRunnable = new Runnable() {

        @Override
        public void run() {
            if (isStartSocket) {
                if (mSocket == null || mSocket.isClosed()) {
                    // no live connection

                    mHandler.removeCallbacks(heartBeatRunnable);
                    // Only this read loop ends; the new connection starts its own.
                    if (mReadThread != null) {
                        mReadThread.release();
                    }
                    releaseLastSocket(mSocket);
                    // Drops any partial frame left from the old connection, so the new stream is
                    // parsed from its first header.
                    mLoopBuffer.clear();
                    InitSocketThread initSocketThread = new InitSocketThread();
                    initSocketThread.start();
                    //尝试重新连接
                }
                // Reschedules itself every 60 seconds for as long as isStartSocket stays true.
                mHandler.postDelayed(this, HEART_BEAT_RATE);//开启心跳循环
            }
        }
    };

    /**
     * 读取数据的线程
     */
    public class ReadThread extends Thread {
        /**
         * Each ReadThread keeps the socket it was created with, so release closes that socket even
         * after mSocket has been replaced.
         */
        private Socket socket;
        private boolean isStart = true;
        private InputStream inputStream;
        int available = 0;

        public ReadThread(Socket socket) {
            this.socket = socket;
        }

        public void release() {
            isStart = false;
            releaseLastSocket(socket);
        }

        @SuppressLint("NewApi")
        public void run() {
            super.run();

            try {
                // The loop ends on release, on socketStop or when its socket closes. An
                // IOException also ends it and leaves the socket as it was.
                while (isStart && isStartSocket && null != socket && !socket.isClosed()) {
                    inputStream = socket.getInputStream();
                    // available() avoids a blocking read. With no data the thread sleeps 200 ms,
                    // so incoming frames are picked up after up to that delay.
                    available = inputStream.available();

                    LOG.e("getInputStream ---》");
                    if (available > 0) {
                        //读出数据
                        byte[] readBytes = new byte[available];
                        inputStream.read(readBytes);
                        // write_data discards the whole chunk if it would overflow the 10240-byte
                        // queue.
                        mLoopBuffer.write_data(readBytes);
                        //处理大包可能被分多个包发送
                        while (isStart) {
                            byte[] realData = mLoopBuffer.read_data();
                            if (realData == null)
                                break;

                            // Strips the 5-byte header, and the rest is decoded as UTF-8.
                            byte[] data = new byte[realData.length - 5];
                            System.arraycopy(realData, 5, data, 0, data.length);
                            String recvMsg = new String(data, "utf-8");

                            OnLANMsg onLANMsg = new OnLANMsg(Gid, recvMsg);
                            EventBusFactory.getInstance().post(onLANMsg);
                        }
                    } else {
                        SystemClock.sleep(200);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Circular byte queue. Its lock is the class object, shared by every instance.
     */
    class LoopBuffer {
        /**
         * r_pos and w_pos point at the next byte to read and to write. available_bytes counts the
         * bytes between them, which tells a full buffer from an empty one when the two positions
         * are equal.
         */
        private byte[] buf;
        public int available_bytes;
        private int buf_size;
        private int r_pos;
        private int w_pos;

        public LoopBuffer(int size) {
            buf = new byte[size];
            buf_size = size;

            r_pos = 0;
            w_pos = 0;
            available_bytes = 0;
        }

        public void clear() {
            synchronized (LoopBuffer.class) {
                r_pos = 0;
                w_pos = 0;
                available_bytes = 0;
            }
        }

        /**
         * Returns one whole frame with its header, or null. With 01 03 02 00 0A queued, data_len
         * is 10 and the frame is 15 bytes, so null comes back until all 15 bytes have arrived.
         */
        public byte[] read_data() {
            int data_len = 0;
            int head_len = 5;//头长度
            byte[] real_buffer;
            synchronized (LoopBuffer.class) {
                // With fewer than 5 bytes queued, data_len stays 0 and packet_len is 5, so the
                // check below returns null.
                if (available_bytes >= head_len) {
                    // 长度字段位于当前包头的第4、5字节
                    data_len = (buf[(r_pos + 3) % buf_size] & 0xff) << 8 | (buf[(r_pos + 4) % buf_size] & 0xff);
                }

                int packet_len = head_len + data_len;
                // A length field of up to 65535 plus the header can exceed 10240. Such a frame
                // could never fit, so the whole queue is discarded instead of waiting forever.
                if (packet_len > buf_size) {
                    clear();
                    return null;
                }

                if (available_bytes < packet_len) {
                    return null;
                }

                real_buffer = new byte[packet_len];

                // A frame may wrap past the array end and is then copied in two parts. With r_pos
                // 10235 and a 15-byte frame, 5 bytes come from the end and 10 from the start,
                // leaving r_pos at 10.
                if (r_pos + packet_len <= buf_size) {
                    System.arraycopy(buf, r_pos, real_buffer, 0, packet_len);
                    r_pos += packet_len;
                } else {
                    int len1 = buf_size - r_pos;
                    System.arraycopy(buf, r_pos, real_buffer, 0, len1);
                    System.arraycopy(buf, 0, real_buffer, len1, packet_len - len1);
                    r_pos = packet_len - len1;
                }
                // Keeps r_pos inside the array when a frame ends exactly at the last byte.
                if (r_pos == buf_size)
                    r_pos = 0;
                available_bytes -= packet_len;
            }

            return real_buffer;
        }

        public void write_data(byte[] data) {
            int insert_len = data.length;

            synchronized (LoopBuffer.class) {
                // All or nothing: a chunk larger than the free space is dropped without notice,
                // and the bytes already queued stay intact.
                if (available_bytes + insert_len > buf_size)
                    return;

                if (w_pos + insert_len <= buf_size) {
                    System.arraycopy(data, 0, buf, w_pos, insert_len);
                    w_pos += insert_len;
                } else {
                    // Wrapping write: the first part fills up to the array end, and the rest
                    // starts at index 0, after which w_pos points past it.
                    int len1 = buf_size - w_pos;
                    System.arraycopy(data, 0, buf, w_pos, len1);
                    System.arraycopy(data, len1, buf, 0, insert_len - len1);
                    w_pos = insert_len - len1;
                }

                available_bytes += insert_len;
            }
        }
    }

    /**
     * Runs initSocket off the caller's thread because connect blocks; each reconnect path starts a
     * new one.
     */
    class InitSocketThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                initSocket();
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
    }
}
