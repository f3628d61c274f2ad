/*
 * Stand-in for the chat service SDK's callback (com.easemob.EMCallBack): the in-process chat server in
 * com.easemob.chat calls it on the main looper.
 */
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
