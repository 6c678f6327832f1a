// Stand-in for Firebase instance ids (InstanceIdResult): the token this install registers for pushes.
package com.google.firebase.iid;

public interface InstanceIdResult {
	String getToken();
}
