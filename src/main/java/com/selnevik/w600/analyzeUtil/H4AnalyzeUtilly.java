/*
 * Pulls values out of JSON replies: the cmd and offline integers with fixed fallbacks.
 * getAp_return copies uid, cmd and the ap_ssid list into a W120GetdeviceUIDSeri, then hands the
 * uid to H4Utility.saveuid. Every JSONException is printed and swallowed, not thrown to the
 * caller.
 */
package com.selnevik.w600.analyzeUtil;

import com.selnevik.w120.object.W120GetdeviceUIDSeri;
import com.selnevik.w120.object.W120SSIDInfoSeri;
import com.selnevik.w600.util.H4Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H4AnalyzeUtilly {
	
	/*
	 * 取 cmd值
	 */
	public static int getreturn_cmd(JSONObject object){
		try {
			return object.getInt("cmd");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 0 is the result when cmd is absent or cannot be read as an integer.
		return 0;
	}
	
	/*
	 * 取 offline值
	 */
	public static int getreturn_offline(JSONObject object){
		try {
			return object.getInt("offline");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An absent or non-integer offline value yields 1, not 0.
		return 1;
	}
	
	/*
	 * 取 ap_return 下的内容
	 */
	public static void getAp_return(W120GetdeviceUIDSeri seri,JSONObject object){
		List<W120SSIDInfoSeri> ssid = new ArrayList<W120SSIDInfoSeri>();
		try {
		    seri.set_uid(object.getString("uid"));
			seri.set_cmd(object.getInt("cmd"));
			
			JSONArray apArray = object.getJSONArray("ap_ssid");
			for(int i=0,j=apArray.length(); i<j; i++){
				JSONObject apObject = (JSONObject)apArray.opt(i);
				W120SSIDInfoSeri info = new W120SSIDInfoSeri();
				info.setSsidName(apObject.getString("ssid"));
				info.setSsidSignal(apObject.getInt("rssi"));
				ssid.add(info);
			}
			// The list is attached and the uid saved only after every entry parses. A
			// JSONException part way leaves uid and cmd already set on seri with no SSID list.
			seri.setSsid_Info(ssid);
			H4Utility.saveuid(object.getString("uid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
