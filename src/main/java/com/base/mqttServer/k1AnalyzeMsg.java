/*
 * Parses MQTT payloads from the K1 device and turns them into cache updates and EventBus events.
 * AnalyzeMsg picks a handler by plain substring checks on the raw text; each handler then reads an
 * outer JSON object whose "message" object holds a "response" field that is itself a JSON string
 * and is parsed again. Device-list replies rebuild the sensor and control lists held by
 * K1ManagerSensor and update the SDDevNodes list in the shared memory cache. Record-list replies
 * are forwarded only when their QueryId matches one of the three record query ids in that cache.
 * Two static flags, shared by every instance, can suppress device-list parsing.
 */
package com.base.mqttServer;

import com.base.data.CM;
import com.base.database.K1DeviceListCache;
import com.base.database.K1ManagerSensor;
import com.base.database.K1Sensor;
import com.base.database.SelnevikManager;
import com.base.event.K1AssocDeviceEvent;
import com.base.event.K1HsensorEvent;
import com.base.event.ResponseMessageEvent;
import com.base.event.k1LastNRecordsEvent;
import com.base.event.k1RecordsEvent;
import com.base.utils.EventBusFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class k1AnalyzeMsg {
    /**
     * Obtained from SelnevikManager in the constructor and filled by parseDevicesListMsg, which
     * clears and appends its sensor and control lists.
     */
    public K1ManagerSensor k1MgerSensor;

    private PushMsgService ctx;

    /**
     * The service context is kept because the manager lookups and every K1Sensor built during
     * parsing need it.
     */
    public k1AnalyzeMsg(PushMsgService context) {
        ctx = context;
        k1MgerSensor = SelnevikManager.getK1ManagerSensor(ctx);
    }

    /**
     * While either flag is true, device-list replies skip parsing and only go out as a
     * ResponseMessageEvent. Being static, the flags act on all instances at once.
     */
    public static boolean K1AccessoriesDetectorCommonLinkageGuideFragment_flags = false;
    public static boolean K1AccessoriesListFragment_flags = false;

    public void AnalyzeMsg(String topic, String message) {
        // A device-list reply is parsed here and, as it does not contain "RecordsList", is also
        // reposted once below as a ResponseMessageEvent, which the accessory screens read.
        if (message.contains("DevicesList")) {
            if (!(K1AccessoriesDetectorCommonLinkageGuideFragment_flags || K1AccessoriesListFragment_flags)) {
                parseDevicesListMsg(topic, message);
            }
        }
        // The test is a substring match on the raw text, so any message mentioning "RecordsList"
        // anywhere goes to record parsing and is never reposted as a ResponseMessageEvent.
        if (message.contains("RecordsList")) {
            parseRecordListMsg(topic, message);
        } else {
            EventBusFactory.postEvent(new ResponseMessageEvent(topic, message));
        }

    }

    /**
     * Each field is read by parsing the response string afresh. A JSONException is printed and the
     * message is dropped with no event. Replies whose QueryId matches none of the three stored ids
     * are ignored silently.
     */
    public void parseRecordListMsg(String topic, String message) {
        try {
            JSONObject jsonAll = new JSONObject(message);
            JSONObject jsonTemp = jsonAll.getJSONObject("message");
            String jsonStr = jsonTemp.getString("response");
            int queryId = new JSONObject(jsonStr).getInt("QueryId");
            String action = new JSONObject(jsonStr).getString("action");
            // EndFlag, CurrentPage and RecordsList are read only after a match, and if any of them
            // is missing, getInt or getJSONArray throws before any event is posted.
            if ((queryId == CM.Companion.getMMemoryCache().recordsQueryId) || (queryId == CM.Companion.getMMemoryCache().recordsQueryId2) || (queryId == CM.Companion.getMMemoryCache().recordsQueryId3)) {
                int EndFlag = new JSONObject(jsonStr).getInt("EndFlag");
                int CurrentPage = new JSONObject(jsonStr).getInt("CurrentPage");
                JSONArray recordsList = new JSONObject(jsonStr).getJSONArray("RecordsList");
                // Full and queried record reports always become k1RecordsEvent, whichever of the
                // three ids matched.
                if (action.equals("AllRecordsReport") || action.equals("QueryRecordsReport")) {
                    EventBusFactory.getInstance().post(new k1RecordsEvent(recordsList, EndFlag,
                            CurrentPage));
                } else if (action.equals("LastNRecordsReport")) {
                    // For LastNRecordsReport the matching id picks the event. For example, a match
                    // on recordsQueryId2 or recordsQueryId3 posts k1LastNRecordsEvent, and a match
                    // on recordsQueryId posts k1RecordsEvent.
                    if (queryId == CM.Companion.getMMemoryCache().recordsQueryId) {
                        EventBusFactory.getInstance().post(new k1RecordsEvent(recordsList, EndFlag,
                                CurrentPage));
                    } else {
                        EventBusFactory.getInstance().post(new k1LastNRecordsEvent(recordsList, EndFlag,
                                CurrentPage));
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing action, a get_all_devices reply without page_flag, or a missing DevicesList throws
     * to the outer catch, so the lists stay as they were and no event is posted.
     */
    public void parseDevicesListMsg(String topic, String message) {
        try {
            JSONObject jsonAll = new JSONObject(message);
            JSONObject jsonTemp = jsonAll.getJSONObject("message");
            String jsonStr = jsonTemp.getString("response");
            String action = new JSONObject(jsonStr).getString("action");
            if (action.equals("get_all_devices")) {
                String page_flag = new JSONObject(jsonStr).getString("page_flag");
                // Only page "1" of get_all_devices clears both lists, so later pages append to the
                // first page. Add_Device and any other action append without clearing.
                if (page_flag.equals("1")) {
                    k1MgerSensor.K1AssocSensorListclear();
                    k1MgerSensor.K1AssocCtrlListclear();
                }
            } else if (action.equals("Add_Device")) {

            }
            JSONArray DevicesList = new JSONObject(jsonStr).getJSONArray("DevicesList");
            int DevicesNum = DevicesList.length();
            // An empty list also clears the K1Manager and posts K1HsensorEvent in place of
            // K1AssocDeviceEvent.
            if (DevicesNum == 0) {
                SelnevikManager.getK1Manager(ctx).clear();
                k1MgerSensor.K1AssocSensorListclear();
                k1MgerSensor.K1AssocCtrlListclear();
                EventBusFactory.getInstance().post(new K1HsensorEvent());
            } else {
                for (int i = 0; i < DevicesNum; i++) {
                    // Each device has its own try, so a malformed entry is skipped while the rest
                    // are still stored and the final event is still posted. A device that fails
                    // partway is not added to either list.
                    try {
                    String temp = DevicesList.getString(i);
                    JSONObject jsonobj = new JSONObject(temp);
                    // 获取jsonobj 对象中所有的key值
                    Iterator<String> firstJsonObjKeys = jsonobj.keys();
                    String _key = null;
                    String _value = null;
                    // Fields are filled key by key in whatever order the object yields them.
                    // Unrecognised keys are ignored, and absent ones leave the cache object's
                    // defaults.
                    K1DeviceListCache K1Dev_temp = new K1DeviceListCache();
                    while (firstJsonObjKeys.hasNext()) {
                        _key = firstJsonObjKeys.next().toString();
                        // getString throws on keys whose value is not a string, and that skips
                        // this device; the null checks below never fire because the value is
                        // read first.
                        _value = jsonobj.getString(_key);
                        if (_key == null) {
                            _key = "";
                        }
                        if (_value == null) {
                            _value = "";
                        }
                        if (_key.equals("DevId")) {
                            K1Dev_temp.setmDeviceId(_value);
                        } else if (_key.equals("DevName")) {
                            K1Dev_temp.setmDevName(_value);
                        } else if (_key.equals("RF")) {
                            K1Dev_temp.setmDevType(_value);
                        } else if (_key.equals("NoticeFlag")) {
                            K1Dev_temp.setmNoticeFlag(_value);
                        } else if (_key.equals("OFFLine")) {
                            K1Dev_temp.setmStatus(_value);
                        } else if (_key.equals("GID")) {
                            K1Dev_temp.setmGid(_value);
                        } else if (_key.equals("NodesList")) {
                            // The node list arrives as text and is parsed again into an array. An
                            // empty array leaves the device with an empty node list.
                            JSONArray NodesList = new JSONArray(_value);
                            int NodeListNum = NodesList.length();
                            List<K1Sensor> NodesListTemp = new ArrayList<K1Sensor>();
                            if (NodeListNum == 0) {
                            } else {
                                for (int k = 0; k < NodeListNum; k++) {
                                    String temp2 = NodesList.getString(k);
                                    JSONObject jsonobj2 = new JSONObject(temp2);
                                    // 获取jsonobj2 对象中所有的key值
                                    Iterator<String> NodeList = jsonobj2.keys();
                                    String _key2 = null;
                                    String _value2 = null;
                                    // One fresh sensor per node entry. Its string fields are
                                    // trimmed before use, and FTCode is handled separately.
                                    K1Sensor k1Sensor = new K1Sensor(ctx);
                                    while (NodeList.hasNext()) {
                                        _key2 = NodeList.next().toString();
                                        _value2 = jsonobj2.getString(_key2);
                                        _value2 = _value2.trim();
                                        if (_key2 == null) {
                                            _key2 = "";
                                        }
                                        if (_value2 == null) {
                                            _value2 = "";
                                        }
                                        if (_key2.equals("RF")) {
                                            k1Sensor.setRfType(_value2);
                                        } else if (_key2.equals("FTCode")) {
                                            int ftCode = 0;
                                            // FTCode is read as an int from the object rather than
                                            // from the trimmed string, so a non-numeric value
                                            // throws and drops the whole device.
                                            ftCode = jsonobj2.getInt(_key2);
                                            k1Sensor.setFTCode(ftCode);
                                        } else if (_key2.equals("UUID")) {
                                            k1Sensor.setUid(_value2);
                                        } else if (_key2.equals("FuncType")) {
                                            k1Sensor.setFuncType(_value2);
                                        } else if (_key2.equals("Value")) {
                                            k1Sensor.setValue(_value2);
                                        } else if (_key2.equals("Alarm24H")) {
                                            k1Sensor.setAlarm24H(_value2);
                                        } else if (_key2.equals("Unit")) {
                                            k1Sensor.setUnit(_value2);
                                        } else if (_key2.equals("ModeEnableList")) {
                                            k1Sensor.setModeEnableList(_value2);
                                        } else if (_key2.equals("DisableSOS")) {
                                            k1Sensor.setDisableSOS(_value2);
                                        } else if (_key2.equals("Chime")) {
                                            k1Sensor.setChime(_value2);
                                        } else if (_key2.equals("AlarmDelayEnable")) {
                                            k1Sensor.setAlarmDelay(_value2);
                                        } else if (_key2.equals("UserName")) {
                                            k1Sensor.setUserName(_value2);
                                        } else if (_key2.equals("Update")) {
                                            k1Sensor.setUpdate(_value2);
                                        }
                                    }
                                    // Every node is added to the device's list, whatever its
                                    // FuncType.
                                    NodesListTemp.add(k1Sensor);
                                    // OD nodes keep SDDevNodes, the shared list in the memory
                                    // cache, up to date by UID. A node with Value "1" and
                                    // DisableSOS "1" replaces any entry with the same UID or is
                                    // appended. For example, UID "a" already at index 2 is
                                    // overwritten there. Any other state removes matching entries.
                                    if (k1Sensor.getFuncType().equals("OD")) {
                                        List<K1Sensor> SDDevNodes = CM.Companion.getMMemoryCache().SDDevNodes;
                                        if (k1Sensor.getValue() != null && k1Sensor.getValue().equals("1") && k1Sensor.getDisableSOS().equals("1")) {
                                            boolean isExist = false;
                                            // The loop does not stop at the first match, so every
                                            // entry with this UID is replaced by the same sensor
                                            // object.
                                            for (int k2 = 0; k2 < SDDevNodes.size(); k2++) {
                                                if (SDDevNodes.get(k2).getUid().equals(k1Sensor.getUid())) {
                                                    SDDevNodes.set(k2, k1Sensor);
                                                    isExist = true;
                                                }
                                            }
                                            if (!isExist) {
                                                SDDevNodes.add(k1Sensor);
                                            }
                                        } else {
                                            // Removal shifts later entries down while k2 still
                                            // advances, so the entry that moves into slot k2 is
                                            // not rechecked.
                                            for (int k2 = 0; k2 < SDDevNodes.size(); k2++) {
                                                if (SDDevNodes.get(k2).getUid().equals(k1Sensor.getUid())) {
                                                    SDDevNodes.remove(k2);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The list is set even when it is empty, which later sends the device
                            // to code 0 and keeps it out of both lists.
                            K1Dev_temp.setmDevNodeslist(NodesListTemp);
                        } else if (_key.equals("Signal")) {
                            // Signal and Battery come as nested JSON text, and only their
                            // AttrValue is kept.
                            JSONObject jsonobj2 = new JSONObject(_value);
                            String SignalStr = jsonobj2.getString("AttrValue");
                            K1Dev_temp.setmSignal(SignalStr);
                        } else if (_key.equals("Battery")) {
                            JSONObject jsonobj2 = new JSONObject(_value);
                            String BatteryStr = jsonobj2.getString("AttrValue");
                            K1Dev_temp.setmBattery(BatteryStr);
                        } else if (_key.equals("SoundTime")) {
                            // SoundTime, Sensitivity, IndicateBell, LED and Volume keep both
                            // AttrValue and AttrID. If either is missing, the whole device is
                            // dropped.
                            JSONObject jsonobj2 = new JSONObject(_value);
                            String sound = jsonobj2.getString("AttrValue");
                            K1Dev_temp.setmSoundTime(sound);
                            String SoundtimeAttrID = jsonobj2.getString("AttrID");
                            K1Dev_temp.setmSoundTimeID(SoundtimeAttrID);
                        } else if (_key.equals("Sensitivity")) {
                            JSONObject jsonobj2 = new JSONObject(_value);
                            String SensitivityStr = jsonobj2.getString("AttrValue");
                            K1Dev_temp.setmSensitivity(SensitivityStr);
                            String SensitivityAttrID = jsonobj2.getString("AttrID");
                            K1Dev_temp.setmSensitivityID(SensitivityAttrID);
                        } else if (_key.equals("IndicateBell")) {
                            JSONObject jsonobj2 = new JSONObject(_value);
                            String IndicateBellStr = jsonobj2.getString("AttrValue");
                            K1Dev_temp.setmIndicateBell(IndicateBellStr);
                            String IndicateBellAttrID = jsonobj2.getString("AttrID");
                            K1Dev_temp.setmIndicateBellID(IndicateBellAttrID);
                        } else if (_key.equals("LED")) {
                            JSONObject jsonobj2 = new JSONObject(_value);
                            String LEDStr = jsonobj2.getString("AttrValue");
                            K1Dev_temp.setmLed(LEDStr);
                            String LEDAttrID = jsonobj2.getString("AttrID");
                            K1Dev_temp.setmLedID(LEDAttrID);
                        } else if (_key.equals("Volume")) {
                            JSONObject jsonobj2 = new JSONObject(_value);
                            String VolumeStr = jsonobj2.getString("AttrValue");
                            K1Dev_temp.setmVolume(VolumeStr);
                            String VolumeID = jsonobj2.getString("AttrID");
                            K1Dev_temp.setmVolumeID(VolumeID);
                        }
                    }
                    // The first node's FTCode decides the category. A device whose NodesList is
                    // empty or missing is given code 0 and is not stored.
                    List<K1Sensor> devNodes = K1Dev_temp.getmDevNodeslist();
                    int FtCode = (devNodes == null || devNodes.isEmpty()) ? 0 : devNodes.get(0).getFTCode();
                    // FTCode 1 through 35 (below 0x24) goes to the sensor list and exactly 0x49
                    // (73) goes to the control list. For example, code 16 is stored as a sensor,
                    // while 0, 0x24 or 80 is not stored at all.
                    if (FtCode > 0 && FtCode < 0x24)
                        k1MgerSensor.addAssocSensor(K1Dev_temp);
                    else if (FtCode == 0x49)
                        k1MgerSensor.addAssocStrl(K1Dev_temp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Posted once per non-empty list, after all devices are handled, including when
                // every device was skipped.
                EventBusFactory.getInstance().post(new K1AssocDeviceEvent());
            }
        } catch (JSONException e) {
            // Reached when the envelope itself is malformed. Any lists already cleared by
            // page_flag "1" stay empty.
            e.printStackTrace();
        }
    }
}
