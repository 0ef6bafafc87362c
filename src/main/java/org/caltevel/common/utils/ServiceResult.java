/*
 * Plain result holder with a code, a message and a success flag; the type parameter T is not used
 * by any member.
 */
package org.caltevel.common.utils;

/**
 * 服务调用结果：编码、信息及是否成功
 */
public class ServiceResult<T> {
	private String code;
	private String message;
	private boolean success;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	/**
	 * 系统错误
	 */
	public void setSystemError() {
		// Sets all three fields at once to the generic failure: success false, code "500" and a
		// fixed message.
		this.success = false;
		this.code = "500";
		this.message = "系统错误，请稍候再试";
	}
}
