/*
 * Listens for UDP multicast on the group and port from CGI to discover a device on the local
 * network. Each packet from another host is scanned for its first bracketed section, which is
 * parsed as a JSON object. The first one that parses stops the loop and sends the handler two
 * messages: the device_id value (what 546), then the sender's IP (what 819). onStopSockt ends
 * listening from another thread by clearing isRun and closing the socket, which makes the blocked
 * receive throw.
 */
package com.belrazo.socket;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.base.data.CGI;

import java.net.DatagramPacket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UDP 接收数据
 */
public class udpReceive extends Thread {
    /**
     * Assigned in run and closed from onStopSockt on another thread.
     */
    MulticastSocket ms = null;
    DatagramPacket dp;
    Handler handler = new Handler();

    /**
     * Volatile so that a stop from another thread is seen by the loop in run.
     */
    private volatile boolean isRun = false;

    public udpReceive(Handler mhandler) {
        handler = mhandler;
        isRun = true;
    }

    public void onStopSockt() {
        isRun = false;
        if (ms != null) {
            ms.close();
        }
    }

    @Override
    public void run() {
        byte[] buff = new byte[1024];
        try {
            InetAddress ia = InetAddress.getByName(CGI.INSTANCE.getAP_UDP_GROUP());
            // If resolving the group, binding or joining fails, any opened socket is closed and
            // the thread ends without sending a message.
            ms = new MulticastSocket(CGI.INSTANCE.getAP_UDP_PORT());
            ms.joinGroup(ia);
        } catch (Exception e) {
            e.printStackTrace();
            if (ms != null)
                ms.close();
            return;
        }

        while (isRun) {
            try {
                dp = new DatagramPacket(buff, buff.length);
                if (ms != null) {
                    ms.receive(dp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // After a failed receive, such as once onStopSockt has closed the socket, the new
            // packet has no source address, so this skips to the loop test, which ends the loop
            // when isRun is false.
            if (dp.getAddress() == null) continue;
            String quest_ip = dp.getAddress().toString();

            if (quest_ip == null || quest_ip.length() < 1) continue;

            // InetAddress.toString() gives the host name, a slash, then the address; with no name
            // held it starts with the slash, so dropping one character leaves e.g. 192.168.1.5.
            quest_ip = quest_ip.substring(1);

            String host_ip = getHostIP();

            Log.e("aaa", "host_ip:  --------------------  " + host_ip);
            Log.e("aaa", "quest_ip: --------------------  " + quest_ip);

            // 忽略本机发出的组播包
            if (!host_ip.equals("") && host_ip.equals(quest_ip)) {
                continue;
            }

            // Decoded with the platform default charset (UTF-8 on Android). Only the first '[' and
            // the next ']' count, e.g. x[{"device_id":"A1"}]y yields {"device_id":"A1"}.
            String text = new String(buff, 0, dp.getLength());
            int start = text.indexOf("[");
            int end = start < 0 ? -1 : text.indexOf("]", start + 1);
            if (start < 0 || end < 0) {
                continue;
            }
            String payload = text.substring(start + 1, end);

            try {
                JSONObject jsonObject = new JSONObject(payload);

                Iterator it = jsonObject.keys();
                String key = "";
                String value = "";
                String device_id = null;

                while (it.hasNext())// 遍历JSONObject
                {
                    key = it.next().toString();
                    // Each value is read as a string; device_id stays null when the key is absent.
                    value = jsonObject.getString(key);
                    if (key.equals("device_id")) {
                        device_id = value;
                    }
                }

                // Any payload that parses as a JSON object ends discovery, even one without
                // device_id; a JSONException leaves isRun true, and listening goes on.
                isRun = false;

                Message deviceIdMsg = new Message();
                // The device id goes first, then the IP, as two separate messages handled on the
                // handler's thread.
                deviceIdMsg.what = 546;
                deviceIdMsg.obj = device_id;
                handler.sendMessage(deviceIdMsg);

                Message ipMsg = new Message();
                ipMsg.what = 819;
                ipMsg.obj = quest_ip;
                handler.sendMessage(ipMsg);


            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Closes the socket once discovery has ended; the loop test then exits.
                if (!isRun && ms != null)
                    ms.close();
            }
        }
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, or null when
     * there is none or enumeration fails. The inner break ends one interface, and the outer test
     * on hostIp skips the rest.
     */
    public static String getHostIP() {
        String hostIp = null;
        try {
            Enumeration nis = NetworkInterface.getNetworkInterfaces();
            InetAddress ia = null;

            while (hostIp == null && nis.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) nis.nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    ia = ias.nextElement();
                    if (ia instanceof Inet6Address) {
                        continue;// skip ipv6
                    }
                    String ip = ia.getHostAddress();
                    // 去除回环接口的IP
                    if (!ip.equals("127.0.0.1")) {
                        hostIp = ia.getHostAddress();
                        break;
                    }
                }
            }
        } catch (SocketException e) {
            Log.i("yao", "SocketException");
            e.printStackTrace();

        }
        return hostIp;

    }
}
