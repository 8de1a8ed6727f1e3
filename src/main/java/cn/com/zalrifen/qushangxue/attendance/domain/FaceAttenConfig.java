/*
 * Serializable face-attendance setup made of a face machine list and a port number, both set in
 * the constructor.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class FaceAttenConfig implements Serializable {
	private ArrayList<FaceMachine> faceMachines;
	private int port;
	
	
	public FaceAttenConfig(ArrayList<FaceMachine> faceMachines,int port){
		this.faceMachines = faceMachines;
		this.port = port;
	}
	
	public ArrayList<FaceMachine> getFaceMachines(){
		// On the first call with no list given, creates and keeps an empty list, so callers never
		// get null and later additions stay in the config.
		if(faceMachines == null){
			faceMachines = new ArrayList<FaceMachine>();
		}
		return faceMachines;
	}
	
	public int getPort() {
		return port;
	}
	
}
