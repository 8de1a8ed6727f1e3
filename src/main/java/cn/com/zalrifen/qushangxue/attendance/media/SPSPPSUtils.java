/*
 * Finds and stores the SPS and PPS of the 640x480 H.264 stream. init() loads them from two
 * app-private files when a SharedPreferences entry marks them as found; otherwise they stay null.
 * findSPSAndPPS() scans the MP4 temp file for the "mdat" box and the avcC record, saves the mdat
 * offset under that entry and writes both parameter sets to the files. File and key names come
 * from the fixed width and height.
 */
package cn.com.zalrifen.qushangxue.attendance.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SPS、PPS的工具类，专用
 */
public class SPSPPSUtils {
	private static final String TAG = "VideoCamera";

	public static final String TMP_TEST_FILE = "data/data/cn.com.zalrifen.qushangxue.attendance/h264.3gp";

	private byte[] SPS;
	private byte[] PPS;
	private Context mContext;
	private final String mediaShare = "media";
	
	public void init(Context context){
		this.mContext = context;
		getSPSAndPPS();
	}
	
	byte[] getSPS() {
		return this.SPS;
	}

	byte[] getPPS() {
		return this.PPS;
	}

	/**
	 * 获取sps和pps
	 */
	public boolean getSPSAndPPS() {
		// The stored offset serves only as a marker here: any value other than -1 means the .sps
		// and .pps files were written.
		SharedPreferences preferences = mContext.getSharedPreferences(
				mediaShare, Context.MODE_PRIVATE);
		int startMdatPlace = preferences.getInt(
				String.format("mdata_%d%d.mdat", 640, 480), -1);
		if (startMdatPlace != -1) {
			// Each file is read in 10-byte steps into one 100-byte buffer until end of file, and
			// the count read becomes the array length.
			byte[] by = new byte[100];
			try {
				FileInputStream fis = mContext.openFileInput(String.format(
						"%d%d.sps", 640, 480));
				int length = 0;
				while (true) {
					int read = fis.read(by, length, 10);
					if (read == -1) {
						break;
					} else {
						length += read;
					}
				}
				Log.e(TAG, "sps length:" + length);
				SPS = new byte[length];
				System.arraycopy(by, 0, SPS, 0, length);
				fis.close();

				fis = mContext.openFileInput(String.format("%d%d.pps", 640, 480));
				length = 0;
				while (true) {
					int read = fis.read(by, length, 10);
					if (read == -1) {
						break;
					} else {
						length += read;
					}
				}

				Log.e(TAG, "pps length:" + length);
				PPS = new byte[length];
				System.arraycopy(by, 0, PPS, 0, length);
				fis.close();

				return true;

			} catch (FileNotFoundException e) {
				Log.e(TAG, e.toString());
				return false;
			} catch (IOException e) {
				Log.e(TAG, e.toString());
				return false;
			}
		} else {
			SPS = null;
			PPS = null;
			return false;
		}
	}

	public boolean findSPSAndPPS() throws Exception {
		File file = new File(TMP_TEST_FILE);
		FileInputStream fis = new FileInputStream(file);
		// The whole file is read into memory with a single read call.
		byte[] buffer = new byte[(int) file.length()];
		int length = fis.read(buffer);
		fis.close();

		byte[] MDAT = { 'm', 'd', 'a', 't' };
		int StartMdatPlace = -1;
		// The stored offset is the index just after "mdat", where the box payload begins.
		for (int i = 0; i < length; i++) {
			if (buffer[i] == MDAT[0] && buffer[i + 1] == MDAT[1]
					&& buffer[i + 2] == MDAT[2] && buffer[i + 3] == MDAT[3]) {
				StartMdatPlace = i + 4;
				break;
			}
		}
		if (StartMdatPlace == -1) {
			Log.e(TAG, "StartMdatPlace:" + StartMdatPlace);
			return false;
		} else {
			Log.e(TAG, "StartMdatPlace:" + StartMdatPlace);
			String startMdatTag = String.format("mdata_%d%d.mdat", 640, 480);
			SharedPreferences preferences = mContext.getSharedPreferences(
					mediaShare, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = preferences.edit();
			edit.putInt(startMdatTag, StartMdatPlace);
			edit.commit();
		}

		byte[] avcC = { 'a', 'v', 'c', 'C' };
		// i points at the 'a' of avcC; version, profile, compatibility, level, length size and SPS
		// count fill the next six bytes, so the 16-bit SPS length sits at i + 10.
		for (int i = 0; i < length; i++) {
			if (buffer[i] == avcC[0] && buffer[i + 1] == avcC[1]
					&& buffer[i + 2] == avcC[2] && buffer[i + 3] == avcC[3]) {
				byte[] temp = new byte[2];
				int sps_lenght_place = i + 10;

				temp[1] = buffer[sps_lenght_place];
				temp[0] = buffer[sps_lenght_place + 1];
				short sps_length = bytes2short(temp);
				Log.e(TAG, "sps_length :" + sps_length);
				SPS = new byte[sps_length];
				System.arraycopy(buffer, sps_lenght_place + 2, SPS, 0,
						sps_length);

				FileOutputStream outputStream = mContext.openFileOutput(
						String.format("%d%d.sps", 640, 480),
						Context.MODE_PRIVATE);
				outputStream.write(SPS);
				outputStream.close();

				// Skips the 2-byte length, the SPS itself and the one-byte PPS count; an SPS
				// length at 100 with a 10-byte SPS puts the PPS length at 113.
				int pps_length_place = sps_lenght_place + sps_length + 2 + 1;
				temp = new byte[2];
				temp[1] = buffer[pps_length_place];
				temp[0] = buffer[pps_length_place + 1];

				short pps_length = bytes2short(temp);
				Log.e(TAG, "PPS LENGTH:" + pps_length);
				PPS = new byte[pps_length];
				System.arraycopy(buffer, pps_length_place + 2, PPS, 0,
						pps_length);

				outputStream = mContext.openFileOutput(
						String.format("%d%d.pps", 640, 480),
						Context.MODE_PRIVATE);
				outputStream.write(PPS);
				outputStream.close();

				return true;
			}
		}
		Log.e(TAG, "StartMdatPlace:" + StartMdatPlace);
		return false;
	}

	/**
	 * temp[1] holds the high byte and temp[0] the low byte, so file bytes 0x00 0x0A give 10; the
	 * result is kept as a short.
	 */
	public short bytes2short(byte[] b) {
		short mask = 0xff;
		short temp = 0;
		short res = 0;
		for (int i = 0; i < 2; i++) {
			res <<= 8;
			temp = (short) (b[1 - i] & mask);
			res |= temp;
		}
		return res;
	}

}
