/*
 * Names three outcomes, Success, NetError and MD5Error, one constant for each result.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public enum FaceDownloadType {
	Success,
	NetError,
	/**
	 * MD5对不上
	 */
	MD5Error;
}
