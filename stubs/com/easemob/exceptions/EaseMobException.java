/*
 * Stand-in for the chat service SDK's exception (com.easemob.exceptions.EaseMobException), thrown by the
 * in-process chat server in com.easemob.chat with one of its error codes.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
