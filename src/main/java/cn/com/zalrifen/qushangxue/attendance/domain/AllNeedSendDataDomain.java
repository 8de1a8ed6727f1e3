/*
 * Holds pending heartbeat and GPS records in one FIFO queue. HearNum and GpsNum count each kind
 * and are updated by every add and by pollDomain. addGpsDomain caps the GPS backlog by polling
 * from the head, which can also drop heartbeats queued ahead of the GPS records.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import java.util.concurrent.LinkedBlockingQueue;

//待发送消息队列包含待发送的GPS及心跳数据
public class AllNeedSendDataDomain {
	private LinkedBlockingQueue<NeedSendDataDomain> needSendData = new LinkedBlockingQueue<NeedSendDataDomain>();
	public LinkedBlockingQueue<NeedSendDataDomain> getNeedSendData() {
		return needSendData;
	}
	private int HearNum;

	public int getHearNum() {
		return HearNum;
	}

	public int getGpsNum() {
		return GpsNum;
	}

	private int GpsNum;
	private final int MAXSIZE_GPS = 1000;//最多可以缓存1000条GPS信息


	//初始化
	public AllNeedSendDataDomain(){
		needSendData.clear();
		HearNum = 0;
		GpsNum = 0;
	}
	
	//添加心跳
	public void addHeartDomain(NeedSend_Heart heart){
		needSendData.add(heart);//将心跳数据添加到总的队列中
		HearNum ++;
	}
	
	//添加GPS数据
	public void addGpsDomain(NeedSend_LatLng latLng){
		// Evicts from the head until GpsNum is 1000 or less; the add below then takes it to at
		// most 1001.
		while(GpsNum>MAXSIZE_GPS){
			pollDomain();
		}
		needSendData.add(latLng);//添加GPS信息
		GpsNum ++;
	}
	
	//取走一下数据
	public NeedSendDataDomain pollDomain(){
		NeedSendDataDomain domain = needSendData.poll();
		
		// Counters change only for data types 2 and 1; any other type leaves both counts as they
		// are.
		if(domain.getDataType() == 2){//心跳包
			HearNum --;
		}else if(domain.getDataType() == 1){//Gps数据
			GpsNum --;
		}
		return domain;
	}
	
	public int getSize(){
		return needSendData.size();
	}
}
