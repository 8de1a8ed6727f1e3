/*
 * Holds a result code and a message; one variant of the getter also reacts to code 10000 by
 * sending a broadcast.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import android.content.Context;
import android.content.Intent;

public class JustForResultCode {
	protected int ResultCode;
	protected String Message;

	public int getResultCode(Context context) {
		// 10000 时广播账号或密码错误
		if (ResultCode == 10000) {
			// Each call with 10000 sends a new broadcast, so repeated reads notify receivers again
			// each time; the no-argument getter never broadcasts.
			Intent intent = new Intent("cn.com.zalrifen.qushangxue.attendance.receiver.NumOrPasswordErrorReciver");
			context.sendBroadcast(intent);
		}
		return ResultCode;
	}

	public int getResultCode() {
		return ResultCode;
	}

	public void setResultCode(int resultCode) {
		ResultCode = resultCode;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

}
