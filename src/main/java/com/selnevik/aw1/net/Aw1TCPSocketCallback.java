/*
 * Callback a socket connection uses to report received bytes, connect success, failure or timeout,
 * disconnection and timeouts, plus three state codes.
 */
package com.selnevik.aw1.net;

public interface Aw1TCPSocketCallback {
	
	static int TCP_DISCONNECTED = 0;
	
	static int TCP_CONNECTED = 1;
	
	static int TCP_DATA = 2;

	void tcp_receive(byte[] _data);
    
    void tcp_connect_fail();
    
    void tcp_disconnect();
    
    void tcp_connected();
    
    void tcp_out_time();
    
    void tcp_connect_out_time();
}
