/*
 * Stand-in for the terminal's hardware as Robolectric hosts it: the storage sizes that StatFs
 * reports (this machine's real free space), the external storage mounted, a camera and an H.264
 * encoder (no frames come), a microphone giving silence in real time (Robolectric's gives it at
 * once, without end), and the camera's preview surface, created when an activity is shown
 * (Robolectric creates none). The launcher and the tests set it up before the app starts.
 */
package stubs.launcher;

import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowStatFs;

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
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        int frame = 640 * 480 * 3 / 2;
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(frame, frame, (in, out) -> out.put(in)));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    Thread.sleep(sizeInShorts * 1000L / 44100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInShorts;
            }
        });
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                showSurfaces(activity.getWindow().getDecorView());
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** The surfaces of the SurfaceViews are created, as the window does on the device. */
    private static void showSurfaces(View v) {
        if (v instanceof SurfaceView) {
            shadowOf((SurfaceView) v).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            showSurfaces(((ViewGroup) v).getChildAt(i));
        }
    }
}
