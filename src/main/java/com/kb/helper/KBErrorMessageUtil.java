/*
 * Static helpers around the KBErrorMessage singleton. They parse a server error response into a
 * code and a message, flag whether the code is one of the authentication codes, and map the stored
 * code to a short prefix string. Each setter clears the singleton before writing, so nothing from
 * an earlier error carries over. saveErrorMsg feeds checkErrorMsg and the three-argument setter,
 * and the getters read back what was stored.
 */
package com.kb.helper;

public class KBErrorMessageUtil {

	public static void setMessageInfo(int errorCode, String errorMsg) {
		KBErrorMessage errMsg = KBErrorMessage.getInstace();
		// Clearing first means that fields this overload does not set keep their cleared values.
		errMsg.clearMessage();
		errMsg.setMessage(errorCode, errorMsg);
	}
	
	public static void setMessageInfo(int errorCode, String errorMsg, boolean isEdError) {
		KBErrorMessage errMsg = KBErrorMessage.getInstace();
		errMsg.clearMessage();
		errMsg.setMessage(errorCode, errorMsg);
		errMsg.setEdError(isEdError);
	}
	
	/**
	 * Stores only the code, so the message stays at whatever clearMessage leaves.
	 */
	public static void setMessageInfo(int errorCode) {
		KBErrorMessage errMsg = KBErrorMessage.getInstace();
		errMsg.clearMessage();
		errMsg.setErrorCode(errorCode);
	}
	
	public static int getErrorCode() {		
		return KBErrorMessage.getInstace().getErrorCode();
	}
	
	public static String getErrorMsg() {		
		return KBErrorMessage.getInstace().getErrorMsg();
	}
	
	public static boolean hasEdErrorCode() {		
		return KBErrorMessage.getInstace().isEdError();
	}
	
	/**
	 * Returns a prefix only when the stored flag marks an authentication error, otherwise "". For
	 * example, code 20300 with the flag set gives "CA5-".
	 */
	public static String getAuthErrorType() {	
		String returnCode = "";
		if (hasEdErrorCode()) {
			
			int errorCode = getErrorCode();
			switch(errorCode) {			
	        //登录错误        
	        case 20000:
	        	returnCode = "CA1-";break;
	        case 20300:
	        	returnCode = "CA5-";break;
	        case 20500:
	        	returnCode = "CA7-";break;
	        case 21800:
	        	returnCode = "CD1-";break;
	        case 21900:
	        	returnCode = "CD2-";break;
	        case 22000:
	        	returnCode = "CD3-";break;
	        case 23000:
	        	returnCode = "CA8-";break;
	        case 24000:
	        	returnCode = "CF1-";break;
			}
		}		
		return returnCode;
			
	}
	
	/**
	 * Ignores the flag and also maps 20100, 20200, 20210 and 20400, which checkErrorMsg does not
	 * mark. So 20210 gives "CA4-", and any unlisted code gives "".
	 */
	public static String getRegisterErrorType() {
		
		String returnCode = "";			
		int errorCode = getErrorCode();
		switch(errorCode) {			
        //注册与登录错误
		case 20000:       
        	returnCode = "CA1-";break;
        case 20100:
        	returnCode = "CA2-";break;
        case 20200:
        	returnCode = "CA3-";break;
        case 20210:
        	returnCode = "CA4-";break;
        case 20300:
        	returnCode = "CA5-";break;
        case 20400:
        	returnCode = "CA6-";break;
        case 20500:
        	returnCode = "CA7-";break;
        case 21800:
        	returnCode = "CD1-";break;
        case 21900:
        	returnCode = "CD2-";break;
        case 22000:
        	returnCode = "CD3-";break;
        case 23000:
        	returnCode = "CA8-";break;
        case 24000:
        	returnCode = "CF1-";break;
		}

		return returnCode;
			
	}
	
	/**
	 * 设置一个空的提示信息
	 */
	public static void setEmptyErrorMsg() {		
		KBErrorMessage errMsg = KBErrorMessage.getInstace();
		errMsg.clearMessage();
	}
	
	/**
	 * 自定义拆分错误信息字符的规则，并将该信息存于一个单例类中
	 * ,并判断是否为AAA认证错误，是则返回false
	 * @param response
	 */
	public static boolean saveErrorMsg(String response) { //error_code=20000 Not such session.

		// The expected form is "error_code=20000 Not such session.". The code comes from after '='
		// in the first space-separated token. The message is the rest after the first space,
		// "Not such session.". When those parts are missing, the code stays 0 and the message stays
		// "unkown". A non-numeric or empty code throws NumberFormatException.
		int encryptArr = 0;
		String encryptMsg = "unkown";
		boolean isEdErr = true;
		// The limit of 2 keeps any spaces inside the message part.
		String[] arrResponse = response.split(" ", 2);
		if (arrResponse != null && arrResponse.length > 0) {
			String[] arrContent = arrResponse[0].split("=");
			if (arrContent != null && arrContent.length > 1) {
				if (arrContent[1] == null) {
					arrContent[1] = "";
				}
				encryptArr = Integer.valueOf(arrContent[1]);
			}
			if(arrResponse.length >= 2 && arrResponse[1] != null) {
				encryptMsg = arrResponse[1];
			}			
		}
		
		KBLogger.d("ErrorMessageUtil","error code = " + encryptArr +"...error msg = " + encryptMsg);
		isEdErr = checkErrorMsg(encryptArr);
		setMessageInfo(encryptArr, encryptMsg, isEdErr);
		// The result is the inverse of the stored flag. Code 20000 stores true and returns false,
		// while a response with no '=' leaves code 0 and returns true.
		return isEdErr ? false : true;
	}
	
	/**
	 * 判断错误代码是否是AAA认证错误码
	 * @return 是AAA认证错误码时为true
	 */
	private static boolean checkErrorMsg(int error) {
		// These are the same eight codes that getAuthErrorType maps, so a flagged code always has
		// a prefix there.
		boolean isEdErr = false;
		switch(error) {			
        //注册与登录错误
        case 20000:       
        case 20300:
        case 20500:
        case 21800:
        case 21900:
        case 22000:   
        case 23000:
        case 24000:
        	isEdErr = true;
			break;
		}
		
		return isEdErr;
	}
}
