/*
 * Keeps a rolling buffer of FrameData in the LinkedBlockingQueue given to setmFrameQueue. The
 * buffer is trimmed so it reaches no further back than preRecorderTime from the latest type-10
 * frame. addFrame appends a frame; on each type-10 frame it records that frame's time and calls
 * skipFrameData, which drops old frames from the head. pollFrame, size, isEmpty and clear pass
 * straight to the queue. setmFrameQueue must run before any other queue method, because the queue
 * field starts null.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import java.util.concurrent.LinkedBlockingQueue;

public class AllFrameQueue {

	private LinkedBlockingQueue<FrameData> mFrameQueue;//队列
	public static final long LONGTIME_2_PRERECORD_DEFAULT = 7000*2;// 一般默认缓存长度
	public static final long LONGTIME_2_PRERECORD_RFID = 12000*2;// RFID缓存长度
	/**
	 * Window width set by the constructor, for example LONGTIME_2_PRERECORD_DEFAULT = 14000 or
	 * LONGTIME_2_PRERECORD_RFID = 24000, counted in the same units as FrameData.getTime.
	 */
	private long preRecorderTime = -1;// 保存的视频流长度
	private long lastPrerecodered = 0;//上次prerecords存数据的时间

	public AllFrameQueue(long longtimePrerecord) {
		preRecorderTime = longtimePrerecord;
	}

	public void setmFrameQueue(LinkedBlockingQueue<FrameData> queue) {
		mFrameQueue = queue;
	}
	
	public LinkedBlockingQueue<FrameData> getmFrameQueue(){

		return mFrameQueue;
	}


	public void addFrame(FrameData frameData){
		mFrameQueue.add(frameData);
		// Only a type-10 frame moves the reference time and triggers trimming; other frames are
		// appended without any trim.
		if(frameData.getType() == 10){
			lastPrerecodered = frameData.getTime();
			skipFrameData();
		}
	}
	
	/**
	 * skip preRecorder queue data if last longtime > preRecorderTime
	 */
	public void skipFrameData(){
		while (true) {
			FrameData temp = mFrameQueue.peek();
			// Example with a window of 14000 and a last type-10 time of 30000: a head at 15000 is
			// 15000 behind, which is over the window, so it is removed; a head at 16000 is exactly
			// 14000 behind, so trimming stops there.
			if (temp == null || lastPrerecodered - temp.getTime() <= preRecorderTime){
				return;
			}
			// 视频就删除
			if (temp.getType() == 10) {
				// Removing an old type-10 head also removes every frame after it up to the next
				// type-10 frame, even frames inside the window, so after this branch the head is a
				// type-10 frame or the queue is empty.
				mFrameQueue.poll();
				// 删除直到下一个视频帧之前的所有帧
				while (true) {
					temp = mFrameQueue.peek();
					if (temp == null) {
						break;
					}
					if (temp.getType() == 10){
						break;
					}
					mFrameQueue.poll();
				}
			} else {
				mFrameQueue.poll();
			}
		}
	}
	public FrameData pollFrame() {
		FrameData temp = mFrameQueue.poll();
		if(temp == null){
    		return null;
    	}else{
    		return temp;
    	}
	}
	
	public int getFrameQueueSize(){

		return mFrameQueue.size();
	}
	
	public boolean isEmpty(){
		return mFrameQueue.isEmpty();
	}
	
	public void clear(){
		mFrameQueue.clear();
	}
}
