/*
 * Queues accounts and hands each one, in arrival order, to PushMsgService.startConnectMqtt on a
 * single background thread.
 */
package com.base.utils;

import com.base.database.Account;
import com.base.mqttServer.PushMsgService;

import java.util.concurrent.LinkedBlockingQueue;

public class StartLogin {
    private static StartLogin startLogin;

    /**
     * Holds at most 100 pending accounts. offer drops an account when the queue is full instead of
     * blocking the caller.
     */
    private LinkedBlockingQueue<Account> jidQueue = new LinkedBlockingQueue<>(100);
    private LoginThread loginThread = new LoginThread();

    public static StartLogin getInstance() {
        if (startLogin == null) {
            startLogin = new StartLogin();
        }
        return startLogin;
    }

    public void onStartLogin(Account account) {
        jidQueue.offer(account);
        Thread.State state = loginThread.getState();
        // A Thread can be started only once, so a terminated one is replaced. A running thread
        // just takes the new entry from the queue.
        if (state == Thread.State.NEW) {
            loginThread.start();
        } else if (state == Thread.State.TERMINATED){
            loginThread = new LoginThread();
            loginThread.start();
        }


    }

    public class LoginThread extends Thread {

        @Override
        public void run() {
            super.run();
            while (true) {
                try {
                    // take blocks until an account arrives. The loop never exits; an interrupt is
                    // logged and waiting resumes.
                    Account account = jidQueue.take();
                    PushMsgService.startConnectMqtt(account);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
