/*
 * Pairs a FileServerAddr with a SystemTimeUpdata value; both are set only in the constructor and
 * have no setters, so a holder never changes which objects it refers to.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import cn.com.zalrifen.qushangxue.attendance.enums.SystemTimeUpdata;
import cn.com.zalrifen.utils.domains.FileServerAddr;

/**
 * 
 * @说明 包装FileServerAddr,并附带系统时间更新状态
 *
 */
public class FileServerAddrWithStatus {
	private FileServerAddr fileServerAddr;
	private SystemTimeUpdata systemTimeUpdata;

	public FileServerAddrWithStatus(FileServerAddr fileServerAddr, SystemTimeUpdata systemTimeUpdata) {
		this.fileServerAddr = fileServerAddr;
		this.systemTimeUpdata = systemTimeUpdata;
	}

	public FileServerAddr getFileServerAddr() {
		return fileServerAddr;
	}

	public SystemTimeUpdata getSystemTimeUpdata() {
		return systemTimeUpdata;
	}
	
	
}
