/*
 * Receives UDP datagrams from RFID readers and checks that each comes from a known reader and is a
 * well-formed 18-byte frame. Each parsed read then goes to RFIDDataBackDoProcessor. init must run
 * first: it allocates the receive buffer and starts the processor's threads. stop ends both the
 * receive loop and those threads. An optional listener is told each reader and card number as soon
 * as a frame parses.
 */
package cn.com.zalrifen.qushangxue.attendance.menjin;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDAttenDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.RFIDLogs;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnGetRFIDJustCardNumAndIdentificationListener;
import cn.com.zalrifen.utils.ELog;

import com.bririrel.jsx.elogger.ELogger;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.spi.AbstractSelectableChannel;

/**
 * rfid监听到接收到的数据的操作，
 * 包括监听到接收到的数据进行解析，判断等
 */
public class RFIDNIOProcessor_HK implements NIOProcessor {

	/**
	 * Read by handleRead's loop; stop sets it to false.
	 */
	private volatile boolean mRun;

	private RFIDLogs rfidLogs;
	/**
	 * 要监听数据变化，给外部接口
	 */
	private OnGetRFIDJustCardNumAndIdentificationListener onGetRFIDJustCardNumAndIdentificationListener;

	private RFIDDataBackDoProcessor rfidDataBackDoProcessor;
	public RFIDNIOProcessor_HK(RFIDDataBackDoProcessor rfidDataBackDoProcessor) {
		this.rfidDataBackDoProcessor=rfidDataBackDoProcessor;
		this.rfidLogs = rfidDataBackDoProcessor.getRfidLogs();
 	}

	public void setOnGetRFIDJustCardNumAndIdentificationListener(OnGetRFIDJustCardNumAndIdentificationListener onGetRFIDJustCardNumAndIdentificationListener) {
		this.onGetRFIDJustCardNumAndIdentificationListener = onGetRFIDJustCardNumAndIdentificationListener;
	}

	// 接收数据缓冲区
	public ByteBuffer buffer;

	@Override
	public boolean init(Selector selector, AbstractSelectableChannel channel) {
		// The 180-byte buffer is much larger than one 18-byte frame, so a longer datagram arrives
		// whole and is then rejected by the length check instead of being cut to frame size.
		buffer = ByteBuffer.allocate(6 * RFIDUtils.NUM_PROTOCOL_RFID_ATTEN + 72);
		buffer.order(ByteOrder.BIG_ENDIAN);
		buffer.clear();
		mRun = true;
		rfidDataBackDoProcessor.startWorkThread();
		return true;
	}

	@Override
	public boolean handleRead(SelectionKey key) throws IOException {
		/**
		 * 数据通过UDP协议传输
		 * */
		DatagramChannel dataChannel = (DatagramChannel) key.channel();
		// Drains every waiting datagram in one call; the loop also stops when the application-wide
		// flag is cleared.
		while (mRun &&  MyApplication.isRunAllThread) {
			/**
			 * 接收一个数据报，无数据时返回null
			 * */
			SocketAddress identification_ = dataChannel.receive(buffer);
			if (identification_ == null) {
				return false;
			}
			// Keeps only the host part of the sender address: slashes are removed and everything
			// from the first colon on is dropped. That host string is the reader's identification.
			String tempIdentification = identification_.toString().replace("/", "");
			String iden = tempIdentification.split(":")[0];
			rfidLogs.getRecorder(iden);
			final String identification = iden;
			if (!rfidDataBackDoProcessor.judgeIdentification(identification)) {
				ELog.i("PriorityQueue", "error identification ："+identification);
				rfidLogs.unknownRFIDIdentify(identification);
				// An unknown sender ends this call; any further datagrams stay queued on the
				// channel for a later call.
				buffer.clear();
				return false;
			}
			// Switches the buffer from writing to reading, so the parser starts at byte 0 with the
			// datagram length as its limit.
			buffer.flip();
			int remaining = buffer.remaining();
			// A frame must be exactly 18 bytes, with the start byte at position 0 and the end byte
			// at 17; anything else is skipped without logging.
			if(remaining!=RFIDUtils.NUM_PROTOCOL_RFID_ATTEN ){
					buffer.clear();
					continue;
			}
			if(buffer.get(0)!=RFIDUtils.protocol_start || buffer.get(RFIDUtils.NUM_PROTOCOL_RFID_ATTEN-1)!=RFIDUtils.protocol_end){
					buffer.clear();
					continue;
			}


			/**
			 * 获取读取到的原始数据
			 */
			RFIDAttenDomain rfidAttenDomain = RFIDUtils.parseRealMonitor(buffer);
			if(rfidAttenDomain==null){
				rfidLogs.parseDataError(identification);
				buffer.clear();
				continue;
			}
			if (identification != null) {
				rfidAttenDomain.setIdentification(identification);
				// Hands the read to the processor's queue; pairing and upload happen on its
				// threads.
				rfidDataBackDoProcessor.addParseRFIDAttenDomain(rfidAttenDomain);
				ELogger.debug("parseRealMonitorRFID", "identification ："+identification+",cardNum :"+rfidAttenDomain.getCardNum());
				rfidLogs.parseDataComplete(identification,rfidAttenDomain);

				if(onGetRFIDJustCardNumAndIdentificationListener!=null){
					onGetRFIDJustCardNumAndIdentificationListener.getCardNumAndIdentification(identification,rfidAttenDomain.getCardNum());
				}
			}
			// Resets position and limit so the next receive writes from byte 0.
			buffer.clear();
		}

		return true;
	}

	@Override
	public boolean stop() {
		mRun = false;
		rfidDataBackDoProcessor.stopWorkThread();
		return true;
	}

	@Override
	public boolean handleAccept(SelectionKey key) {
		// UDP协议不需要
		return true;
	}

	@Override
	public boolean handleWrite(SelectionKey key) {
		// UDP协议不需要
		return true;
	}

}
