// Stand-in for the device SDK's native libraries (QBase, webrtc_audio, AVPlayer) behind com.base.jninative.NativeAgent:
// a Robolectric shadow of its native methods. There is no native code here: loading records the libraries, and the
// registered agent is the one the stand-in calls back, as the native side would.
package com.selnevik.standin.nativeagent;

import com.base.jninative.NativeAgent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@Implements(NativeAgent.class)
public class ShadowNativeAgent {
	/** A library is loaded once per process, however often the app asks. */
	static final Set<String> loaded = new LinkedHashSet<String>();
	static boolean initialized;
	static NativeAgent callbackTarget;

	@RealObject
	private NativeAgent realAgent;

	@Implementation
	public static void LoadLibraries() {
		loaded.add("QBase");
		loaded.add("webrtc_audio");
		loaded.add("AVPlayer");
	}

	@Implementation
	public static void initNative() {
		initialized = true;
	}

	/** The native side calls back onServerMsgCallback, onP2PMsgCallBack, ... on this agent. */
	@Implementation
	public void setCallBack() {
		callbackTarget = realAgent;
	}

	public static List<String> loadedLibraries() {
		return new ArrayList<String>(loaded);
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static NativeAgent callbackTarget() {
		return callbackTarget;
	}
}
