/*
 * Wraps the command string from a server reply, alongside the fields it inherits.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class MachineCommands extends JustForResultCode {
	private String Commands;

	public String getCommands() {
		return Commands;
	}

	public void setCommands(String commands) {
		Commands = commands;
	}

}
