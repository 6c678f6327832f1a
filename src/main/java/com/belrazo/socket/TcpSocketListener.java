/*
 * Declares callbacks for send success or failure, received TCP messages, and connect, close and
 * listening errors.
 */
package com.belrazo.socket;

public interface TcpSocketListener {
    void onSendMsgSuccess(String msg);                          // 发送消息成功
    void onMessage(String str);                                 // 接收TCP消息
    void onSendMsgException(Exception e);                       // 发送数据失败
    void onConnException(Exception e);                          // 连接服务器失败
    void onCloseException(Exception e);                         // 关闭连接失败
    void onListenerException(Exception e);                      // 监听返回数据异常
}
