/*
 * Queues accounts and connects each one on a single background worker thread. onStartLogin puts
 * the account into a bounded queue and starts or restarts the worker. The worker takes accounts
 * one by one and either marks them offline in the database or asks PushMsgService to open an MQTT
 * connection to the account's command host. The worker stops itself once the queue is empty. The
 * isRun flag and the lock on this instance keep enqueueing and shutdown in step.
 */
package com.base.mqttServer;

import android.os.SystemClock;

import com.base.database.Account;
import com.base.database.SelnevikManager;
import com.base.utils.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class StartLogin {
	
	private static final Log LOG = Log.Companion.getLog();
	/**
	 * Holds at most 50 accounts; put blocks while it is full, and putJidToQueue drops an account
	 * that is already queued by equals.
	 */
	private BlockingQueue<Account> jidQueue;
	private LoginThread loginThread;
	private static StartLogin startLogin;
	private boolean isRun = true;
	
	/**
	 * Creates the shared instance on the first call and returns that same instance on every later
	 * call.
	 */
	public static StartLogin getInstance() {
		if (startLogin == null)
			startLogin = new StartLogin();
		return startLogin;
	}

	public StartLogin(){
		jidQueue = new ArrayBlockingQueue<Account>(50);
		loginThread = new LoginThread();
	}
	
	public void onStartLogin(Account account) {
		StartLoginThread(account);
	}

	/**
	 * Shares the StartLogin lock with the worker's empty-queue check, so either the worker sees
	 * the new account or it has already cleared isRun. wasRunning is read before isRun is set;
	 * when it is false, the worker has shut down and a fresh thread is started even if the old one
	 * has not yet reached TERMINATED.
	 */
	private synchronized void StartLoginThread(Account account) {
		boolean wasRunning = isRun;
		isRun = true;
		putJidToQueue(account);
		Thread.State state = loginThread.getState();
		if(state == Thread.State.NEW)
			loginThread.start();
		else if(state == Thread.State.TERMINATED || !wasRunning) {
			loginThread = new LoginThread();
			loginThread.start();
		}
	}

	private void putJidToQueue(Account account) {
		if (!jidQueue.contains(account)) {
			try {
				jidQueue.put(account);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public class LoginThread extends Thread {

		private Account account;
		public void shutDown(){
			isRun = false;
		}
		@Override
		public void run() {
			super.run();

			while (isRun){
				account = jidQueue.poll();
				if(account != null) {
					SystemClock.sleep(200);
					try{
						String deviceID = account.getGid();
						String host = account.getCmdIP();
						LOG.e("------LoginThread gid" + deviceID + " host " + host);
						account.setArmRecord("");
						if(deviceID.equals("noDevices")) {

						}else{
							// A host shorter than 4 characters counts as no host: the account is
							// stored with online 0 and no connection is tried.
							if (host.length() < 4) {
								account.setOnline(0);
								SelnevikManager.getAccountManager().updateAccount(deviceID, account);
							} else {
								PushMsgService.onConnectMqtt(deviceID, host);
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}

				else {
					// queue drained: stop the thread until the next login request
					synchronized (StartLogin.this) {
						// The queue is checked again under the lock, because StartLoginThread may
						// have added an account after poll returned null.
						if (jidQueue.isEmpty()) {
							shutDown();
							break;
						}
					}
				}
			}

		}

	}

}
