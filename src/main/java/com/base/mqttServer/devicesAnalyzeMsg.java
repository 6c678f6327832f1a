/*
 * Rebuilds the account list from a device-list JSON message. Each entry in "list" is copied into a
 * new Account, and the auth string is mapped to a level of 0, 1 or 2. The code keeps only the P70,
 * W120, DB20, DB30 and W600 families, which also get default names. Each kept account takes its
 * client id and online state from the previous temporary account, is added to the AccountManager,
 * and is queued with StartLogin. After the loop, DeviceListEvent is posted, the list is sorted,
 * and the event is posted again one second later.
 */
package com.base.mqttServer;

import com.base.database.Account;
import com.base.database.AccountManager;
import com.base.event.DeviceListEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.base.utils.Log;
import com.module.base.R;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class devicesAnalyzeMsg {

    private static final Log LOG = Log.Companion.getLog();
    private PushMsgService ctx;
	private AccountManager acMger;

	public devicesAnalyzeMsg(PushMsgService ctx, AccountManager accountManager) {
		this.ctx = ctx;
		this.acMger = accountManager;
	}

	public void AnalyzeMsg(String msg) {

		try {
			JSONObject obj = new JSONObject(msg);
			JSONArray jsonArray = obj.getJSONArray("list");
			int num = jsonArray.length();
			// The list is cleared before parsing, so a JSONException part way through leaves only
			// the accounts added before it.
			acMger.clearAccountList();
			for (int i = 0; i < num; i++) {

				String value = jsonArray.getString(i);
				JSONObject obj2 = new JSONObject(value);
				Iterator its2 = obj2.keys();
				Account account = new Account();

				while (its2.hasNext()) {

					String key = its2.next().toString();
					String data = obj2.getString(key);

					if (key == null) {
						key = "";
					}

					if (data == null) {
						data = "";
					}

					if (key.equals("deviceID")) {
						account.setGid(data);

					} else if (key.equals("deviceAlias")) {
						account.setNickName(data);

					} else if (key.equals("auth")) {
						// An auth value other than the three known strings leaves the account's
						// default auth level.
						if(data.equals(SystemUy.AM_AUTH_ADMIN)){
							account.setAuth(0);
						}

						if(data.equals(SystemUy.AM_AUTH_ADVANCE)){
							account.setAuth(1);
						}

						if(data.equals(SystemUy.AM_AUTH_GENERAL)){
							account.setAuth(2);
						}

					} else if (key.equals("enu_modelid")) {
						account.setModel(data);

					} else if (key.equals("productID")) {
						account.setProductID(data);

					} else if (key.equals("deviceOrder")) {

						if(data!=null && !data.equals("")) {
							// A non-numeric deviceOrder throws NumberFormatException, which the
							// JSONException handler does not catch.
							account.setPosition(Integer.valueOf(data));
						}else {
							account.setPosition(0);
						}						

					} else if (key.equals("cmdDomain")) {
						account.setCmdDomain(data);

					} else if (key.equals("cmdIP")) {
						account.setCmdIP(data);

					}  else if (key.equals("period")) {
						account.setmPeriod(data);
					}
					else if (key.equals("time")) {
						account.setmTime(data);
					}
					else if (key.equals("day")) {
						account.setmDay(data);
					}

				}

				String gid = account.getGid();
				// Entries with no deviceID, or an ID shorter than 5 characters, are skipped.
				if(gid==null ||  gid.length()<5)
					continue;

				LOG.e("gid =======  " + gid);
				
				// The model is always set to "300", replacing any enu_modelid value.
				account.setModel("300");

				// P70, DB20 and DB30 devices also call NativeAgent.FindDevice. An empty nickname
				// gets the family's default name, and W600 uses the h4_name string. Any other
				// family is skipped and is neither added nor logged in.
				if(SystemUy.isP70Device(gid)){
					NativeAgent.getInstance().FindDevice(gid);
					if(account.getNickName() != null && account.getNickName().length() == 0)
						account.setNickName(ctx.getResources().getString(R.string.p70_name));
				}else if(SystemUy.isW120Device(gid)){
					if(account.getNickName() != null && account.getNickName().length() == 0)
						account.setNickName(ctx.getResources().getString(R.string.w120_name));
				}else if(SystemUy.isDB20Device(gid)){
					NativeAgent.getInstance().FindDevice(gid);
					if(account.getNickName() != null && account.getNickName().length() == 0)
						account.setNickName(ctx.getResources().getString(R.string.db20_name));
				}else if(SystemUy.isDB30Device(gid)){
					NativeAgent.getInstance().FindDevice(gid);
					if(account.getNickName() != null && account.getNickName().length() == 0)
						account.setNickName(ctx.getResources().getString(R.string.db30_name));
				} else if(SystemUy.isW600Device(gid)){
					if(account.getNickName() != null && account.getNickName().length() == 0)
						account.setNickName(ctx.getResources().getString(R.string.h4_name));
				} else {
					continue;
				}

				// A known device keeps its client id and online state. A new one starts with
				// online 3, and a missing client id becomes "android_" plus a random number from 0
				// to 999999, for example "android_123456".
				Account oldaccount = acMger.getTmpAccount(gid);
				String clientId=null;
				if(oldaccount!=null) {
					clientId=oldaccount.getClientId();
					account.setOnline(oldaccount.getOnline());
				}else {
					account.setOnline(3);
				}
				if(clientId==null) {
					clientId = "android_" + (int)(Math.random()*1000000);
				}	
				account.setClientId(clientId);	
				acMger.addAccount(account);

				StartLogin.getInstance().onStartLogin(account);

			}

			EventBusFactory.getInstance().post(new DeviceListEvent());
			acMger.sortAccountList();
			
			// Posted a second time 1000 ms later, after the sort on the line above.
			EventBusFactory.getInstance().postDelayed(new DeviceListEvent(), 1000);
		} catch (JSONException e) {

			e.printStackTrace();

		}

	}

}
