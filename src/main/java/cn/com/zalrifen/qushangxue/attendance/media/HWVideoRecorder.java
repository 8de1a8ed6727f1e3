/*
 * Captures camera video with MediaRecorder's H.264 encoder and turns it into a stream of Annex-B
 * frames for an IRecorder. start() opens a local socket pair named "H264". It then sets
 * MediaRecorder to write MPEG-4 into the sending end, or into a temp file while SPS/PPS are still
 * unknown, and starts run() on a new thread that reads the receiving end. run() skips the bytes up
 * to the "mdat" box and reads length-prefixed NAL units. It gives each one a start code, puts SPS
 * and PPS before IDR frames and passes every frame to addFrame. stop() clears the recording flag
 * and waits on a latch that run() counts down when it ends.
 */
package cn.com.zalrifen.qushangxue.attendance.media;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.domain.FrameData;
import cn.com.zalrifen.qushangxue.attendance.interfaces.IRecorder;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnINotifyUIListener;
import cn.com.zalrifen.qushangxue.attendance.service.CheckThreadAliveRunnable;
import cn.com.zalrifen.qushangxue.attendance.service.Tools;
import cn.com.zalrifen.utils.ELog;

import com.bririrel.jsx.elogger.ELogger;

import java.io.DataInputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HWVideoRecorder implements VideoRecorder, Runnable {
	/**
	 * 日志类对象
	 */
	private final static String TAG = "HWVideoRecorder";

	private static HWVideoRecorder hwVideoRecorder;
	OnINotifyUIListener mNotify;

	/**
	 * Read by initializeVideo when it opens the camera; getInstance writes it only when it creates
	 * a new instance, so a different value passed while an instance exists is ignored.
	 */
	private static boolean isBack = false;// 录制录像采用的摄像头

	public static HWVideoRecorder getInstance(Context context,
			SurfaceHolder mSurfaceHolder, IRecorder mediaRecorder,
			SPSPPSUtils spspps, OnINotifyUIListener notify,boolean isBack) {

		if (hwVideoRecorder == null) {
			synchronized (HWVideoRecorder.class) {
				if (hwVideoRecorder == null) {
					HWVideoRecorder.isBack = isBack;
					hwVideoRecorder = new HWVideoRecorder(context, mSurfaceHolder, mediaRecorder,
							spspps, notify);
				}
			}
		}
		return hwVideoRecorder;
	}

	void setSurfaceHolder(SurfaceHolder mSurfaceHolder) {
		this.mSurfaceHolder = mSurfaceHolder;
	}

	private Camera mCamera = null;
	private MediaRecorder mMediaRecorder = null;

	/**
	 * Created anew in start() for each session; run() counts it down in its finally block on every
	 * exit, and stop() waits on it for at most 10 s.
	 */
	private CountDownLatch latch;

	private SurfaceHolder mSurfaceHolder;
	private Context context;
	private IRecorder mediaRecorder;

	private final int BUFFERSIZE = 500;

	private LocalServerSocket lss;
	private LocalSocket receiver;
	private LocalSocket sender;

	private volatile boolean mMediaRecorderRecording = false;

	private SPSPPSUtils spspps;

	private boolean isReBoot = false;

	public boolean ismMediaRecorderRecording() {
		return mMediaRecorderRecording;
	}

	private HWVideoRecorder(Context context, SurfaceHolder mSurfaceHolder,
			IRecorder mediaRecorder, SPSPPSUtils spspps,
			OnINotifyUIListener notify) {
		super();
		this.mNotify = notify;
		this.context = context;
		this.mSurfaceHolder = mSurfaceHolder;
		this.mediaRecorder = mediaRecorder;
		this.spspps = spspps;
	}

	/**
	 * Server and client live in the same process: receiver connects to the name and accept()
	 * returns the peer, sender, whose file descriptor MediaRecorder writes into. Any IOException
	 * logs and returns false, and start() then closes whatever was opened.
	 */
	private boolean InitLocalSocket() {
		boolean ret = true;
		try {
			String serverName = "H264"; // serverName始终都是H264

			final int bufSize = BUFFERSIZE;

			lss = new LocalServerSocket(serverName);

			receiver = new LocalSocket();
			receiver.connect(new LocalSocketAddress(serverName));
			receiver.setReceiveBufferSize(bufSize);
			receiver.setSendBufferSize(bufSize);

			sender = lss.accept();
			sender.setReceiveBufferSize(bufSize);
			sender.setSendBufferSize(bufSize);
		} catch (IOException e) {
			ret = false;
			Log.e(TAG, e.toString());
			ELogger.debug(getClass(), e);
		}
		return ret;
	}

	private void close_sokect() {
		try {
			if (null != sender) {
				sender.close();
				sender = null;
			}
			if (null != receiver) {
				receiver.close();
				receiver = null;
			}
			if (null != lss) {
				lss.close();
				lss = null;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Reuses the MediaRecorder through reset() and keeps a camera that is already open; the camera
	 * must be unlocked before setCamera can hand it to MediaRecorder. Returns false with no
	 * surface holder, with no camera, or when prepare or start fails.
	 */
	private boolean initializeVideo() {
		ELog.i("reBootRecorder", "initializeVideo");

		if (null == mSurfaceHolder) {
			ELogger.debug(getClass(), "mSurfaceHolder == null");
			return false;
		}

		if (mMediaRecorder == null) {
			mMediaRecorder = new MediaRecorder();
		} else {
			mMediaRecorder.reset();
		}

		if (mCamera == null) {
			mCamera = Tools.openCamera(isBack);
			if (null == mCamera) {
				return false;
			}
			mCamera.unlock();
		}

		mMediaRecorder.setCamera(mCamera);
		Surface surface = mSurfaceHolder.getSurface();
		mMediaRecorder.setPreviewDisplay(surface);

		mMediaRecorder.setVideoEncodingBitRate(400000);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediaRecorder.setVideoSize(640, 480);
		mMediaRecorder.setVideoFrameRate(20);
		mMediaRecorder.setMaxDuration(0);
		mMediaRecorder.setMaxFileSize(0);
		// While SPS is unknown, the first pass records to the temp file that run() later parses;
		// once SPS is known, output goes straight into the socket.
		if (spspps.getSPS() == null) {
			mMediaRecorder.setOutputFile(SPSPPSUtils.TMP_TEST_FILE);
		} else {
			FileDescriptor fd = sender.getFileDescriptor();
			mMediaRecorder.setOutputFile(fd);
		}

		try {
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			releaseMediaRecorder();
			return false;
		}

		return true;
	}

	/**
	 * 开启录制线程
	 */
	@Override
	public boolean start() {
		// Tears down any running session first; this also clears the singleton reference, which is
		// set again once the new session runs.
		stop();
		if (!InitLocalSocket()) {
			ELogger.debug(getClass(), "InitLocalSocket false");
			close();
			return false;
		}
		if (!initializeVideo()) {
			ELogger.debug(getClass(), "initializeVideo false");
			close();
			return false;
		}
		// Set before the thread starts, because both run()'s loop and readMate stop as soon as it
		// is false.
		mMediaRecorderRecording = true;
		hwVideoRecorder = this;
		latch = new CountDownLatch(1);
		new Thread(this).start();
		return true;
	}

	private void close() {
		close_sokect();
		releaseMediaRecorder();
	}

	/**
	 * 停止录制
	 */
	@Override
	public void stop() {
		// Only a running session is torn down: clearing the flag lets run() leave its loop, and
		// sockets and recorder are closed after run() finishes or after 10 s.
		if (mMediaRecorderRecording) {
			mMediaRecorderRecording = false;
			if (latch != null) {
				try {
					latch.await(10, TimeUnit.SECONDS);// 超时时间10s
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				latch = null;
			}
			close();
		}
		hwVideoRecorder = null;
	}

	private final int MAXFRAMEBUFFER = 1024 * 200;
	private final byte[] h264Head = new byte[] { 0x00, 0x00, 0x00, 0x01 };

	/**
	 * 录制线程
	 */
	@Override
	public void run() {
		try {
			// First pass: after 2 s the recorder is released so the temp file is finished,
			// findSPSAndPPS reads SPS and PPS from its avcC record, and initializeVideo starts
			// again, now writing to the socket because SPS is set.
			if (spspps.getSPS() == null) {
				Log.e(TAG, "Rlease MediaRecorder and get SPS and PPS");

				Thread.sleep(2000); // 要等到MDAT写完，但是MDAT什么时候写完不知道

				releaseMediaRecorder();

				if (!spspps.findSPSAndPPS()) {
					close();
					if (latch != null) {
						latch.countDown();
					}
					return;
				}
				// 等待2秒
				Thread.sleep(2000);
				boolean initializeVideo = initializeVideo();
				if (!initializeVideo) {
					return;
				}
				ELog.i("reBootRecorder", "initializeVideo=" + initializeVideo);
			}

			byte[] pps = spspps.getPPS();
			byte[] sps = spspps.getSPS();

			// SPS和PPS的buffer
			byte[] spsPpsByte = new byte[h264Head.length + sps.length + h264Head.length + pps.length];
			// With a 10-byte SPS and a 4-byte PPS the buffer holds 4 + 10 + 4 + 4 = 22 bytes:
			// start code, SPS, start code, PPS.
			System.arraycopy(h264Head, 0, spsPpsByte, 0, h264Head.length);
			System.arraycopy(sps, 0, spsPpsByte, h264Head.length, sps.length);
			System.arraycopy(h264Head, 0, spsPpsByte, h264Head.length + sps.length, h264Head.length);
			System.arraycopy(pps, 0, spsPpsByte, h264Head.length + sps.length + h264Head.length, pps.length);

			// H264文件的buffer
			byte[] fileData = new byte[h264Head.length + 1048576];
			System.arraycopy(h264Head, 0, fileData, 0, h264Head.length);
			DataInputStream inputStream = new DataInputStream(
					receiver.getInputStream());
			if (!readMate(inputStream)) {
				return;
			}
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy_MM_dd HH:mm:ss");

			mNotify.writeUILog("开始时间 :" + formatter.format(new Date()), true);// 输入当前时间;

			while (MyApplication.isRunAllThread && mMediaRecorderRecording) {

				int dataLen = inputStream.readInt();
				// Each NAL unit arrives as a 4-byte big-endian length and its bytes; a negative
				// length, one above the 1,048,576 bytes of room in fileData, or a reboot request
				// ends the loop and asks for a restart after 2000 ms.
				if (dataLen < 0 || dataLen > 1048576 || isReBoot) {
					isReBoot = false;
					mNotify.rebootRecoder(2 * 1000);
					break;
				}

				ReadSize(fileData, h264Head.length, dataLen, inputStream);
				int totalLength = dataLen + h264Head.length;

				// The low five bits of the NAL header are the unit type: 0x65 & 0x1F = 5 is an IDR
				// slice, while 0x41 & 0x1F = 1 is not.
				byte frameType = (byte) (fileData[h264Head.length] & 0x1F);
				byte[] frameData;
				// IDR frames get SPS and PPS in front; dataLen 3000 gives totalLength 3004, and
				// with the 22-byte prefix above frameData is 3026 bytes, tagged 0x0A instead of 9.
				if (frameType == 0x05) {

					frameData = new byte[totalLength + spsPpsByte.length];
					System.arraycopy(spsPpsByte, 0, frameData, 0,
							spsPpsByte.length);
					System.arraycopy(fileData, 0, frameData, spsPpsByte.length,
							totalLength);
				} else {
					frameData = new byte[totalLength];
					System.arraycopy(fileData, 0, frameData, 0, totalLength);
				}
				FrameData frame = new FrameData(frameData, frameType == 0x05 ? (byte) 0x0A
						: (byte) 9, System.currentTimeMillis());
				mediaRecorder.addFrame(frame);

				// When the shared alive flag has been raised elsewhere, the loop logs and clears
				// it, which shows this thread is still taking frames.
				if (CheckThreadAliveRunnable.threadAlive_HWVideoRecorder) {
					ELogger.debug(getClass(), "HWVideoRecorder alive");
					CheckThreadAliveRunnable.threadAlive_HWVideoRecorder = false;
				}
			}
			ELog.i("reBootRecorder", "run..........end");
		} catch (Exception e) {
			e.printStackTrace();
			ELog.i("reBootRecorder", e.getMessage());
		} finally {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			close();
			if (latch != null)
				latch.countDown();
			ELog.i("reBootRecorder", "run..........end2");
		}
	}

	/**
	 * Fills fileData from offset preLenth, keeping the start code in front, until reallength bytes
	 * have come; at end of stream it sleeps 1 s and retries instead of failing.
	 */
	private void ReadSize(byte[] fileData, final int preLenth,
			final int reallength, DataInputStream inputStream)
			throws IOException, InterruptedException {
		int current = 0;
		while (current < reallength) {
			int len = inputStream.read(fileData, preLenth + current,
					reallength - current);
			if (len == -1) {
				Log.e(TAG, "no data get wait for data coming.....");
				Thread.sleep(1 * 1000);
			} else {
				current += len;
			}
		}
	}

	/**
	 * Reached from both the reader thread and stop() through close(). MediaRecorder.stop() throws
	 * a RuntimeException when nothing valid was recorded; catching it lets reset, release and the
	 * camera lock and release still run.
	 */
	private synchronized void releaseMediaRecorder() {
		ELog.i("reBootRecorder", "isReBoot...........3");

		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		if (mCamera != null) {
			mCamera.lock();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Reads byte by byte until the "mdat" box type. When the type follows 00 00 00 01, the box
	 * size is 1, meaning a 64-bit size comes after the type, and readLong skips it. Any exception,
	 * including end of stream, waits 1 s and the scan goes on, unless recording has been stopped:
	 * then it returns false.
	 */
	private boolean readMate(DataInputStream inputStream) throws IOException,
			InterruptedException, ArrayIndexOutOfBoundsException {
		byte tmp;
		byte[] MDAT = { 'm', 'd', 'a', 't' };
		byte[] endMate = { 0x00, 0x00, 0x00, 0x01 };

		while (true) {
			boolean isendMate = false;
			try {
				tmp = inputStream.readByte();
				if (tmp == endMate[0]) {
					tmp = inputStream.readByte();
					if (tmp == endMate[1]) {
						tmp = inputStream.readByte();
						if (tmp == endMate[2]) {
							tmp = inputStream.readByte();
							if (tmp == endMate[3]) {
								tmp = inputStream.readByte();
								isendMate = true;
							}
						}
					}
				}

				if (tmp == MDAT[0]) {
					tmp = inputStream.readByte();
					if (tmp == MDAT[1]) {
						tmp = inputStream.readByte();
						if (tmp == MDAT[2]) {
							tmp = inputStream.readByte();
							if (tmp == MDAT[3]) {
								if (isendMate) {
									inputStream.readLong();
								}
								return true;
							}
						}
					}
				}
			} catch (Exception e) {
				if (!mMediaRecorderRecording) {
					return false;
				}
				Log.e(TAG, "no data get wait for data coming.....");
				Thread.sleep(1 * 1000);
				continue;
			}
		}
	}

}
