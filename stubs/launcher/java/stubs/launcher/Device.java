/*
 * Stand-in for the terminal's hardware as Robolectric hosts it: the storage sizes that StatFs
 * reports (this machine's real free space) and a microphone that hands out silence at its real pace (Robolectric's
 * AudioRecord returns at once, so a recording loop would fill the heap). The launcher and the tests set it up
 * before the app starts. showSurfaces: the display creates the surfaces of a shown window's SurfaceViews.
 */
package stubs.launcher;

import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

public class Device {
    public static void setUp() {
        for (File dir : new File[]{Environment.getDataDirectory(), Environment.getExternalStorageDirectory()}) {
            File real = dir.exists() ? dir : new File(".");
            long block = 4096;
            ShadowStatFs.registerStats(dir, (int) (real.getTotalSpace() / block),
                    (int) (real.getFreeSpace() / block), (int) (real.getUsableSpace() / block));
        }
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                int rate = Math.max(1, record.getSampleRate() * Math.max(1, record.getChannelCount()));
                try {
                    Thread.sleep(size * 1000L / rate);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** Tells the SurfaceViews under root that their surface exists, as Android does once their window shows. */
    public static void showSurfaces(View root) {
        if (root instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) root).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback c : holder.getCallbacks()) {
                c.surfaceCreated(holder);
            }
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            showSurfaces(((ViewGroup) root).getChildAt(i));
        }
    }
}
