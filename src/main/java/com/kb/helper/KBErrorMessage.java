package com.kb.helper;

/**
 * The last registration error of the kb module: its code, its message and whether it is an AAA
 * authentication ("ed") error. One instance for the process.
 */
public class KBErrorMessage {

	private static KBErrorMessage instance;

	private int errorCode;
	private String errorMsg = "";
	private boolean isEdError;

	private KBErrorMessage() {
	}

	public static synchronized KBErrorMessage getInstace() {
		if (instance == null) {
			instance = new KBErrorMessage();
		}
		return instance;
	}

	public synchronized void clearMessage() {
		errorCode = 0;
		errorMsg = "";
		isEdError = false;
	}

	public synchronized void setMessage(int errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public synchronized void setEdError(boolean isEdError) {
		this.isEdError = isEdError;
	}

	public synchronized void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public synchronized int getErrorCode() {
		return errorCode;
	}

	public synchronized String getErrorMsg() {
		return errorMsg;
	}

	public synchronized boolean isEdError() {
		return isEdError;
	}
}
