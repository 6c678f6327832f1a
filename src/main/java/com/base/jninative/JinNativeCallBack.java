/*
 * Listener contract with one method per event kind: messages, connects and disconnects keyed by
 * topic and api; video presence; images and frame sizes; playback position and time ranges; AV
 * messages; snapshot outcome; and seek completion.
 */
package com.base.jninative;

public interface JinNativeCallBack {
     void JniAmMsgCallback(String topic, String api ,String target , String _str_Msg);
     void JniAmConnectCallback(String topic, String api ,int status);
     void JniAmDisconnectCallback(String topic, String api);
     void JniHaveVideoCallback();
     void JniNoHaveVideoCallback();
     void JniMediaImageCallBack(byte[] data, int w,int h);
     void JniVideoSizeCallBack(int type, int w, int h, int t);
     void JniPlaybackPtsCallBack(int pts);
     void JniPlayBackTimeCallBack(int type, int count, int time[], int totalCount[]);
     void JniAvMsgCallback(int type, String _str_Msg);
     void JniSnapshotSuccesCallback();
     void JniSnapshotFailCallback();
     void JniPlaybackSeekCallback();
}
