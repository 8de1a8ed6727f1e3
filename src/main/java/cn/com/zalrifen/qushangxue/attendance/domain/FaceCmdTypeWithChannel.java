/*
 * Pairs a SendCmdFace with either a socket channel or a FaceMachine, depending on which
 * constructor is used; the other field stays null.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import java.nio.channels.SocketChannel;

public class FaceCmdTypeWithChannel {
	private SendCmdFace sendCmdFace;
	private  SocketChannel socketChannel;
	private  FaceMachine faceMachine;
	
	public FaceCmdTypeWithChannel(SendCmdFace sendCmdFace,
			SocketChannel socketChannel) {
		this.sendCmdFace = sendCmdFace;
		this.socketChannel = socketChannel;
	}
	/**
	 * Leaves socketChannel null until setSocketChannel is called, and that is the only field with
	 * a setter.
	 */
	public FaceCmdTypeWithChannel(SendCmdFace sendCmdFace,
			FaceMachine machine) {
		this.sendCmdFace = sendCmdFace;
		this.faceMachine = machine;
	}
	public FaceMachine getFaceMachine() {
		return faceMachine;
	}
	public void setSocketChannel(SocketChannel socketChannel) {
		this.socketChannel = socketChannel;
	}
	public SendCmdFace getSendCmdFace() {
		return sendCmdFace;
	}
	public SocketChannel getSocketChannel() {
		return socketChannel;
	}
	
	
}
