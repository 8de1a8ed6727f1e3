/*
 * Handles datagrams on a selector-driven UDP channel, splitting each one into fixed-size real-time
 * records for two listeners. handleRead keeps receiving until channel.receive returns null, and
 * only while both mRun and MyApplication.isRunAllThread are true. It reuses one 640-byte
 * little-endian buffer that init allocates, so init must run before the first read. Card-swipe
 * records reach the open-door listener only after a freshness or message-id check, while each
 * non-null record also becomes a heartbeat. stop clears mRun, which ends the read loop.
 */
package cn.com.zalrifen.qushangxue.attendance.menjin;

import cn.com.zalrifen.qushangxue.attendance.MenJinConfigActivity;
import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.domain.CheckInfoMenJin;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinHeartDomain;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnMenJinHearListener;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnOpenDoorByMenJinListener;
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
 * 门禁刷卡事件，心跳等 回调处理
 * 
 *
 */
public class MenJinNIOProcessor implements NIOProcessor {

	private final String TAG = "LDB";
	public ByteBuffer buffer;
	private volatile OnOpenDoorByMenJinListener onOpenDoorByMenJinListener;
	private OnMenJinHearListener onMenJinHearListener;

	private volatile boolean mRun = false;

	/**
	 * Counts non-null records to throttle logging to one line per num records.
	 */
	private int counter = 0;
	private final int num = 12;

	public MenJinNIOProcessor() {
		counter = 0;
	}

	/**
	 * UDP NIO 初始化
	 */

	@Override
	public boolean init(final Selector sel, final AbstractSelectableChannel ch) {
		// At most 640 bytes of each datagram are kept, because DatagramChannel.receive drops
		// whatever does not fit in the remaining space.
		buffer = ByteBuffer.allocate(640);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.clear();
		mRun = true;
		
		return true;
	}

	@Override
	public boolean handleAccept(final SelectionKey sk) {

		return true;
	}

	@Override
	public boolean handleRead(final SelectionKey sk) throws IOException {

		final DatagramChannel channel = (DatagramChannel) sk.channel();

		CheckInfoMenJin realMonitor = null;
		/*
		 * 循环取出数据，处理数据
		 * 循环的条件为 mRun 为 true 且 MyApplication.isRunAllThread 为 true
		 */
		while (mRun && MyApplication.isRunAllThread) {
			// 将通道的数据读入缓冲区
			final SocketAddress from = channel.receive(buffer);
			if (from == null) {
				// No datagram is waiting, so the method returns false and leaves the buffer
				// cleared for the next call.
				return false;
			}
			buffer.flip();
			// The loop relies on ParseRealMonitor advancing the position even when it returns
			// null, because the null branch continues without moving the buffer itself.
			while (buffer.remaining() >= MenJinParseData_WeiGeng.PRO_PACKET_LEN) {
				realMonitor = MenJinParseData_WeiGeng.ParseRealMonitor(buffer);
				// 判空
				if (realMonitor == null) {
					ELogger.debug(getClass(), "realMonitor。。:" + "null");
					continue;
				}
				// 每处理num个包打印一次日志
				if (counter++ % num == 0) {
					ELogger.debug(
							getClass(),
							"realMonitor:" + realMonitor.toString() + ","
									+ (int) realMonitor.getRecordType());
					// The reset keeps the counter small. For example, the log at count 10008 sets
					// it to 1, and the next log comes when it reads 12.
					if (counter > 10000) {
						counter = 1;
					}
				}
				// The volatile field is read once, so a concurrent setter cannot swap or null it
				// between the check and the call.
				final OnOpenDoorByMenJinListener onOpenDoorByMenJinListener = this.onOpenDoorByMenJinListener;
				// 获取并判断门禁刷卡的监听事件是否为空，
				if (onOpenDoorByMenJinListener != null) {

					// 刷卡
					if (realMonitor.getRecordType() == 1) {
						// 配置界面：只处理刚刚发生的刷卡记录
						if (onOpenDoorByMenJinListener instanceof MenJinConfigActivity) {

							// A swipe passes only if the device clock minus the card time is below
							// one second. A card time ahead of the clock also passes, because the
							// difference is then negative.
							if (1 > realMonitor.getMenJinSystemSec()
									- realMonitor.getCardTimeSec()) {

								onOpenDoorByMenJinListener
										.getOpenDoorByMenJin(realMonitor);
							}
						} else {

							final MenJinDevDomain curMjd = MenJinTools
									.getHadMenJinDevDomainByIDAll(
											MyApplication.machine
													.getHadMenJinDevDomains(),
											realMonitor.getDeviceID());

							// Records from devices missing from MyApplication.machine's list are
							// dropped without updating any message id.
							if (curMjd != null) {
								// 首条记录要求时差小于2秒，之后只处理新的记录
								if ((curMjd.getLastMsgID() == 0 && (2 > Math
										.abs(realMonitor.getMenJinSystemSec()
												- realMonitor.getCardTimeSec())))
										|| (realMonitor.getLastMenJinMsgID() > curMjd
												.getLastMsgID() && curMjd
												.getLastMsgID() != 0)) {

									onOpenDoorByMenJinListener
											.getOpenDoorByMenJin(realMonitor);
								}

								// The id is stored even when the record was not forwarded, so a
								// stale first record still sets the baseline and every later
								// record must carry a larger id.
								curMjd.setLastMsgID(realMonitor.getLastMenJinMsgID());
							}
						}
					}

				}

				// 将心跳包数据赋值
				if (onMenJinHearListener != null) {
					// Built for every non-null record, swipe or not, whether or not an open-door
					// listener is set.
					final MenJinHeartDomain mh = new MenJinHeartDomain(
							realMonitor.getLastMenJinMsgID(),
							realMonitor.getDeviceID(),
							realMonitor.getDevTime());
					onMenJinHearListener.getMenJinHear(mh);
				}

			}
			if (buffer.remaining() > 0) {
				ELogger.debug(getClass(), "realMonitor。。:" + "不完整的包   "
						+ buffer.remaining());
			}
			// clear discards a partial trailing record, so each datagram is parsed on its
			// own.
			buffer.clear();
		}
		return true;
	}

	@Override
	public boolean handleWrite(final SelectionKey sk) throws IOException {
		return true;
	}

	public void setOnOpenDoorByMenJinListener(
			final OnOpenDoorByMenJinListener onOpenDoorByMenJinListener) {
		ELog.i("setOnOpenDoorByMenJinListener", "onOpenDoorByMenJinListener="
				+ onOpenDoorByMenJinListener);
		this.onOpenDoorByMenJinListener = onOpenDoorByMenJinListener;
	}

	public void setOnMenJinHearListener(
			final OnMenJinHearListener onMenJinHearListener) {
		this.onMenJinHearListener = onMenJinHearListener;
	}

	/**
	 * 线程stop的处理方式
	 */
	@Override
	public boolean stop() {
		// handleRead tests this flag before each receive, so a read in progress finishes its
		// current datagram first.
		mRun = false;
		return true;
	}
}
