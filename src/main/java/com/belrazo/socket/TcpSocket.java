/*
 * Keeps one TCP connection to a LAN device at a given IP and a port from CGI. The connection is
 * opened on a background thread, and UTF-8 strings are sent with a fixed binary header in front. A
 * ReadThread polls the socket and pushes raw bytes into a circular LoopBuffer, from which
 * length-prefixed frames are cut out. A Runnable on the main-thread Handler wakes every 60 seconds
 * and rebuilds the connection when nothing has been sent for that long; failed sends and failed
 * connects also lead to a rebuild. The isStartSocket flag gates both the read loop and that timer,
 * so socketStop clears it first.
 */
package com.belrazo.socket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.base.data.CGI;
import com.selnevik.utils.MyUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class TcpSocket {
    /**
     * Serves as the idle limit, the recheck period of heartBeatRunnable and the delay after a
     * failed connect, in milliseconds (60 000).
     */
    private static final long HEART_BEAT_RATE = 60 * 1000;// 心跳包频率
    private String Gid;
    /**
     * Read once when the object is built; initSocket connects to IP on this port.
     */
    private int PORT = CGI.INSTANCE.getAP_TCP_PORT();
    private String IP = "";


    private Handler mHandler;
    /**
     * Stays 0 until the first successful send, so the first check after a connect always counts as
     * idle unless a send has happened.
     */
    private long sendTime = 0L;                             //上次发送消息的事件
    /**
     * Set only by initSocket after a successful connect and set to null by releaseLastSocket;
     * sendMsg polls it for a non-null value.
     */
    private Socket mSocket;
    /**
     * Gates the timer and the read loop. ReadThread.release clears it, so every rebuild path sets
     * it back to true before starting InitSocketThread.
     */
    private boolean isStartSocket = false;
    private ReadThread mReadThread;

    byte[] dataBuff;
    /**
     * Holds bytes across reconnects; the timer rebuild and socketStop clear it.
     */
    private LoopBuffer mLoopBuffer;

    public TcpSocket(

            String iP,
            String gid,
            Context context) {
        // Posting to the main looper means heartBeatRunnable runs on the UI thread, while
        // connects, sends and reads run on their own threads.
        mHandler = new Handler(context.getMainLooper());
        isStartSocket = true;
        IP = iP;
        Gid = gid;
        dataBuff = new byte[10240];
        mLoopBuffer = new LoopBuffer(10240);

        // With a null or empty IP no connection is started, and a later sendMsg waits about 10 s
        // and returns -1.
        if (IP != null && IP.length() > 0) {
            (new InitSocketThread()).start();
        }
    }

    /**
     * Runs on a new thread so the wait of up to 10 s in sendMsg never blocks the caller; the
     * result is only logged.
     */
    public void sendLANMsg(final String sendMsg) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                int isSuccess = sendMsg(sendMsg);
                Log.e("qqqq", "isSuccess ---》" + isSuccess);
                // Any negative code (-1 no socket, -2 closed, -3 I/O error) starts a full rebuild:
                // stop the timer, stop the reader, close the socket, then reconnect.
                if (isSuccess < 0)    //操作异常
                {
                    mHandler.removeCallbacks(heartBeatRunnable);
                    if (mReadThread != null) {
                        mReadThread.release();
                    }
                    releaseLastSocket(mSocket);
                    // ReadThread.release has just cleared this flag, and it must be set again or
                    // the new reader and the timer would stop at once.
                    isStartSocket = true;
                    new InitSocketThread().start();
                    // Only one retry: sendMsg waits up to 20 × 500 ms for the new connection to
                    // set mSocket, and its result is ignored.
                    sendMsg(sendMsg);
                }
            }
        }).start();

    }

    /**
     * 发送心跳包
     */
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Once socketStop has cleared the flag, the check neither rebuilds nor reposts itself,
            // which ends the timer.
            if (isStartSocket) {
                // Sends no data; it acts as an idle check. When no successful send has happened in
                // the last 60 s (for example sendTime 0), the connection is rebuilt from scratch.
                if (System.currentTimeMillis() - sendTime >= HEART_BEAT_RATE) {
                    mHandler.removeCallbacks(heartBeatRunnable);
                    if (mReadThread != null) {
                        mReadThread.release();
                    }
                    releaseLastSocket(mSocket);
                    // Dropping buffered bytes keeps a partial frame from the old connection from
                    // being joined with bytes from the new one.
                    mLoopBuffer.clear();
                    // Must come after release(), which clears this flag, so the new reader and
                    // later checks keep running.
                    isStartSocket = true;
                    new InitSocketThread().start();
                }
                //每隔一定的时间，对长连接进行一次心跳检测
                mHandler.postDelayed(this, HEART_BEAT_RATE);
            }
        }
    };

    /**
     * Fixed-size circular byte buffer that joins TCP reads of any size and yields whole frames.
     * The reader thread writes while the main thread may clear, so every access locks on
     * LoopBuffer.class, a single lock shared by all instances.
     */
    class LoopBuffer {
        private byte[] buf;

        private int buf_size;//总长度

        private int r_pos;//当前读到的位置
        /**
         * Can equal buf_size after a write that ends exactly at the end; the next write then takes
         * the wrap branch with zero tail bytes.
         */
        private int w_pos;//写到缓冲区的位置

        /**
         * Counts the bytes from r_pos forward to w_pos, which is how a full buffer (r_pos ==
         * w_pos) is told apart from an empty one.
         */
        public int available_bytes;//缓冲区可读的字节数

        public LoopBuffer(int buf_size) {
            this.buf = new byte[buf_size];
            this.buf_size = buf_size;
            this.r_pos = 0;
            this.w_pos = 0;
            this.available_bytes = 0;

        }

        //清空缓冲区
        public void clear() {
            // Resets the positions without zeroing bytes, so anything buffered, including a
            // partial frame, is dropped.
            synchronized (LoopBuffer.class) {
                this.r_pos = 0;
                this.w_pos = 0;
                this.available_bytes = 0;
            }
        }

        //读取缓冲区一条数据，并返回该条数据
        public byte[] read_data() {
            int body_size = 0;
            byte[] data;
            synchronized (LoopBuffer.class) {
                // A frame is a 5-byte header with the body length big-endian in header bytes 3 and
                // 4, then the body. For example, 0x01,0x02 there gives body 258 and frame 263. The
                // modulo reads a header split across the end correctly. With 4 or fewer bytes,
                // body_size stays 0 and the availability check returns null.
                if (available_bytes > 4)
                    body_size = ((buf[(r_pos + 3) % buf_size] & 0xff) << 8) | (buf[(r_pos + 4) % buf_size] & 0xff);

                // A length this buffer can never hold (a body over 10235 bytes) would stall
                // reading forever, so everything buffered is dropped.
                if (body_size + 5 > buf_size)//总长度
                {
                    clear();//清理缓冲区
                    return null;
                }

                // An incomplete frame stays in place until more bytes arrive.
                if (available_bytes < body_size + 5)
                    return null;

                data = new byte[body_size + 5];
                if ((r_pos + body_size + 5) <= buf_size) {
                    System.arraycopy(buf, r_pos, data, 0, body_size + 5);
                    r_pos += (body_size + 5);
                } else {
                    //第一轮
                    int tail_bytes = buf_size - r_pos;
                    // For a wrapped frame, e.g. r_pos 10235 with a 15-byte frame, 5 tail bytes are
                    // copied, then 10 from index 0, leaving r_pos at 10.
                    System.arraycopy(buf, r_pos, data, 0, tail_bytes);
                    //第二轮
                    int first_bytes = body_size + 5 - tail_bytes;
                    System.arraycopy(buf, 0, data, tail_bytes, first_bytes);
                    r_pos = first_bytes;
                }

                // A straight copy ending exactly at buf_size moves r_pos back to the start.
                if (r_pos == buf_size)
                    r_pos = 0;
                available_bytes -= (body_size + 5);
            }

            return data;
        }

        //向缓冲区存数据
        public void write_data(byte[] data) {
            synchronized (LoopBuffer.class) {
                int data_size = data.length;

                // A chunk that does not fit whole is dropped silently rather than split, so those
                // bytes are lost from the buffered stream.
                if ((available_bytes + data_size) > buf_size) {
                    return;
                }

                // Same split as read_data: fill to the end of buf, then continue from index 0.
                if ((w_pos + data_size) <= buf_size) {
                    System.arraycopy(data, 0, buf, w_pos, data_size);
                    w_pos += data_size;
                } else {
                    //第一轮
                    int tail_bytes = buf_size - w_pos;
                    System.arraycopy(data, 0, buf, w_pos, tail_bytes);
                    //第二轮
                    int first_bytes = data_size - tail_bytes;
                    System.arraycopy(data, tail_bytes, buf, 0, first_bytes);
                    w_pos = first_bytes;
                }
                available_bytes += data_size;
            }
        }
    }


    /**
     * Returns 0 on success, -1 when no socket appeared within about 10 s (20 polls of 500 ms), -2
     * when the socket is closed or its output is shut down, and -3 on an I/O error while encoding
     * or writing.
     */
    public int sendMsg(String sendMSG) {
        Log.e("qqq", "sendMsg 0000000 ---》");
        for (int i = 0; i < 20; i++) {
            if (mSocket != null) break;
            SystemClock.sleep(500);
        }
        Log.e("qqq", "sendMsg 0000000 ---》");
        if (mSocket == null) return -1;
        Log.e("qqq", "sendMsg 11111111 ---》");


        try {
            if (mSocket.isClosed() || mSocket.isOutputShutdown()) {
                return -2;
            }
            Log.e("", "sendMsg 22222222 ---》");
            OutputStream outputStream = mSocket.getOutputStream();

            // Counts UTF-8 bytes, not characters (é counts 2), and the short cast wraps for bodies
            // over 32767 bytes.
            short dataLen = (short) sendMSG.getBytes("utf-8").length;
            // The frame is 4 tag bytes in the order 0x55, 0xAA, 0x5A, 0xA5, then the length as
            // encoded by MyUtil.toHH, then message type 4 as 04 00 00 00, then the UTF-8 body.
            byte[] headTag = intToByte(0xA55AAA55);
            byte[] data_len = MyUtil.toHH(dataLen);
            byte[] step1 = new byte[headTag.length + data_len.length];
            System.arraycopy(headTag, 0, step1, 0, headTag.length);
            System.arraycopy(data_len, 0, step1, headTag.length, data_len.length);

            byte[] messageType = intToByte(4);
            byte[] arrByte = new byte[step1.length + messageType.length];

            System.arraycopy(step1, 0, arrByte, 0, step1.length);
            System.arraycopy(messageType, 0, arrByte, step1.length, messageType.length);


            byte[] Body = sendMSG.getBytes("utf-8");
            byte[] sendByte = new byte[arrByte.length + Body.length];

            System.arraycopy(arrByte, 0, sendByte, 0, arrByte.length);
            System.arraycopy(Body, 0, sendByte, arrByte.length, Body.length);

            // Header and body go out as one array in a single write call.
            outputStream.write(sendByte);
            outputStream.flush();
            sendTime = System.currentTimeMillis();//每次发送成数据，就改一下最后成功发送的时间，节省心跳间隔时间

        } catch (IOException e) {
            e.printStackTrace();
            return -3;
        }
        return 0;
    }

    /**
     * Little-endian, lowest byte first, so 4 becomes {4, 0, 0, 0}.
     */
    public byte[] intToByte(int a) {
        return new byte[]
                {
                        (byte) (a & 0xFF),
                        (byte) ((a >> 8) & 0xFF),
                        (byte) ((a >> 16) & 0xFF),
                        (byte) ((a >> 24) & 0xFF),
                };

    }

    /**
     * Runs initSocket off the caller's thread because connect blocks; a SocketException from
     * setting socket options is only logged.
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

    //初始化Socket
    private void initSocket() throws SocketException {
        Socket socket = new Socket();
        try {
            //连接服务器
            socket.connect(new InetSocketAddress(IP, PORT));
        } catch (IOException e) {
            e.printStackTrace();
            releaseLastSocket(socket);
            // After a failed connect, the next check in 60 s finds no recent send and starts
            // another attempt, so retries happen once a minute while isStartSocket is true.
            mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
            return;
        }
        mSocket = socket;
        if (mSocket == null) {
            return;
        }
        mSocket.setKeepAlive(true);
        // In milliseconds: a read blocking longer than 60 ms throws SocketTimeoutException, an
        // IOException that ends ReadThread.
        mSocket.setSoTimeout(60);

        // Each connection gets its own reader bound to this socket object.
        mReadThread = new ReadThread(mSocket);
        mReadThread.start();

        //发送心跳包
        mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
    }


    //释放Socket
    private void releaseLastSocket(Socket socket) {
        if (socket == null) {
            return;
        } else {
            try {
                // mSocket is set to null after any socket passed here is closed; if close throws,
                // mSocket keeps its value.
                if (!socket.isClosed()) {
                    socket.close();
                }
                mSocket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Polls instead of blocking. When available() reports nothing it sleeps 200 ms; otherwise it
     * reads that many bytes and drains every complete frame from mLoopBuffer.
     */
    public class ReadThread extends Thread {
        private boolean isStart = true;
        private InputStream inputStream;
        private Socket socket;
        int available;

        public ReadThread(Socket mSocket) {
            this.socket = mSocket;
        }

        /**
         * Also clears the outer isStartSocket, which stops the timer at its next run unless the
         * caller sets the flag again, as the rebuild paths do.
         */
        public void release() {
            //释放资源
            isStart = false;
            isStartSocket = false;
            releaseLastSocket(socket);
        }

        @SuppressLint("NewApi")
        @Override
        public void run() {
            super.run();
            //接收服务器消息
            try {
                // The loop ends when release() or socketStop clears a flag, when the socket
                // closes, or when an IOException is thrown.
                while (isStart && isStartSocket && socket != null && !socket.isClosed()) {
                    inputStream = socket.getInputStream();
                    available = inputStream.available();

                    Log.e("", "available ---》" + available);
                    if (available > 0) {
                        byte[] received = new byte[available];
                        inputStream.read(received);
                        Log.e("", "reserved ---》" + new String(received));
                        mLoopBuffer.write_data(received);

                        // Takes every complete frame now buffered; a partial one waits for the
                        // next read.
                        while (isStart) {
                            byte[] data = mLoopBuffer.read_data();
                            if (data == null) {
                                break;
                            }
                            // Drops the 5-byte header, keeping only the body.
                            byte[] packet = new byte[data.length - 5];
                            System.arraycopy(data, 5, packet, 0, packet.length);
                            new String(packet, "utf-8");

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
     * Clears isStartSocket first so a queued timer check does not reconnect, then stops the timer,
     * the reader, the buffer and the socket. Of the public methods, only sendLANMsg can rebuild
     * afterwards, after its send fails.
     */
    public void socketStop() {
        isStartSocket = false;
        //释放资源
        if (mHandler != null) {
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

}
