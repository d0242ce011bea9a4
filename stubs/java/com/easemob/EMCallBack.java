// Plain stand-in for the outside Easemob chat SDK (com.easemob), which no package registry serves.
// Written from the app's callers; only the members they call.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
