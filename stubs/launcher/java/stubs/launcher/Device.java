/*
 * Stand-in for the terminal's hardware as Robolectric hosts it. The launcher and the tests set it up
 * before the app starts:
 * - storage: the sizes that StatFs reports (this machine's real free space for the data folder, a
 *   -Ddevice.sdcard.mb card, 64 MiB by default, for the external storage), and the SD card mounted;
 * - network: the wired interface (eth0, as the netcfg stand-in answers) is the active connection;
 * - camera: one back camera (ShadowCamera); while the app previews, a clock hands it a 640x480 NV21
 *   picture (a grey ramp with a moving bar) 20 times a second in the buffers the app added, as the
 *   camera's preview callback does. The camera open is the one the app's SWVideoRecorder holds;
 * - surface: the camera SurfaceView's holder (Robolectric's fake one) reports surfaceCreated and
 *   surfaceChanged to its callbacks when the activity is shown, as the window would;
 * - microphone: AudioRecord (ShadowAudioRecord) reads a 440 Hz tone, paced at the record's sample rate;
 * - hardware H.264 encoder: MediaCodec "video/avc" (ShadowMediaCodec) turns each picture into an Annex-B
 *   access unit: SPS, PPS and an IDR slice every frame-rate x I-frame-interval pictures, else one P slice;
 *   the slices carry the luma plane subsampled (4x for IDR, 16x for P), so the caption stays in them.
 */
package stubs.launcher;

import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public class Device {
    private static final int WIDTH = 640, HEIGHT = 480, FRAME_RATE = 20;
    private static Thread camera;

    public static void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File data = Environment.getDataDirectory();
        File real = data.exists() ? data : new File(".");
        long block = 4096;
        ShadowStatFs.registerStats(data, (int) (real.getTotalSpace() / block),
                (int) (real.getFreeSpace() / block), (int) (real.getUsableSpace() / block));
        // the SD card that holds the ten video ring files: a small one, so they take little room here
        int card = (int) (Long.getLong("device.sdcard.mb", 64) * 1024 * 1024 / block);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), card, card, card);
        Speaker.setUp();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(WIDTH * HEIGHT * 3 / 2, 64 * 1024, new H264Encoder()));
        ShadowAudioRecord.setSourceProvider(Tone::new);
        app.registerActivityLifecycleCallbacks(new SurfaceCreator());
        synchronized (Device.class) {
            if (camera == null) {
                camera = new Thread(Device::cameraClock, "device-camera");
                camera.setDaemon(true);
                camera.start();
            }
        }
    }

    /** The camera the app has open, or null. */
    private static Camera openCamera() {
        try {
            Class<?> c = Class.forName("cn.com.zalrifen.qushangxue.attendance.media.SWVideoRecorder");
            Field instance = c.getDeclaredField("swVideoRecorder");
            instance.setAccessible(true);
            Object recorder = instance.get(null);
            if (recorder == null) {
                return null;
            }
            Field cam = c.getDeclaredField("mCamera");
            cam.setAccessible(true);
            return (Camera) cam.get(recorder);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** Hands a picture to the open camera's preview callback every 1/20 s, in the next buffer the app added. */
    private static void cameraClock() {
        Camera current = null;
        int used = 0;
        long n = 0;
        long next = System.nanoTime();
        while (true) {
            next += 1_000_000_000L / FRAME_RATE;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    TimeUnit.NANOSECONDS.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            } else {
                next = System.nanoTime();
            }
            try {
                Camera c = openCamera();
                if (c != current) {
                    current = c;
                    used = 0;
                }
                if (c == null) {
                    continue;
                }
                ShadowCamera shadow = shadowOf(c);
                List<byte[]> buffers = shadow.getAddedCallbackBuffers();
                if (!shadow.isPreviewing() || shadow.isReleased() || used >= buffers.size()) {
                    continue;
                }
                byte[] frame = buffers.get(used++);
                if (frame.length >= WIDTH * HEIGHT * 3 / 2) {
                    picture(frame, n++);
                    shadow.invokePreviewCallback(frame);
                }
            } catch (RuntimeException e) {
                // the app released the camera meanwhile
            }
        }
    }

    /** NV21: a grey ramp with a bright bar moving across, neutral chroma. */
    private static void picture(byte[] nv21, long n) {
        int bar = (int) (n * 8 % WIDTH);
        for (int y = 0; y < HEIGHT; y++) {
            int row = y * WIDTH;
            for (int x = 0; x < WIDTH; x++) {
                nv21[row + x] = (byte) (x >= bar && x < bar + 32 ? 200 : 40 + (x + y) * 120 / (WIDTH + HEIGHT));
            }
        }
        Arrays.fill(nv21, WIDTH * HEIGHT, WIDTH * HEIGHT * 3 / 2, (byte) 128);
    }

    /** The window creates the surface of each SurfaceView once the activity is shown. */
    private static final class SurfaceCreator implements Application.ActivityLifecycleCallbacks {
        private final Set<SurfaceHolder> created = Collections.newSetFromMap(new WeakHashMap<>());

        @Override
        public void onActivityResumed(Activity activity) {
            create(activity.getWindow().getDecorView());
        }

        private void create(View v) {
            if (v instanceof SurfaceView) {
                ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
                if (created.add(holder)) {
                    for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
                        cb.surfaceCreated(holder);
                    }
                    holder.emitSurfaceChanged(PixelFormat.RGBX_8888, WIDTH, HEIGHT);
                }
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                create(((ViewGroup) v).getChildAt(i));
            }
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
    }

    /** The microphone: a 440 Hz tone, delivered no faster than the record's sample rate. */
    private static final class Tone implements ShadowAudioRecord.AudioRecordSource {
        private final int rate;
        private final long start = System.nanoTime();
        private long samples;

        Tone(AudioRecord record) {
            rate = Math.max(8000, record.getSampleRate());
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
            long due = start + (samples + size) * 1_000_000_000L / rate;
            long wait = due - System.nanoTime();
            if (wait > 0) {
                try {
                    TimeUnit.NANOSECONDS.sleep(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return 0;
                }
            }
            for (int i = 0; i < size; i++) {
                data[offset + i] = (short) (3000 * Math.sin(2 * Math.PI * 440 * (samples + i) / rate));
            }
            samples += size;
            return size;
        }
    }

    /** The hardware H.264 encoder (see the top comment). */
    private static final class H264Encoder implements ShadowMediaCodec.CodecConfig.Codec {
        private static final byte[] START = {0, 0, 0, 1};
        private static final byte[] SPS = {0x67, 0x42, (byte) 0xC0, 0x1E, (byte) 0xDA, 0x02, (byte) 0x80, (byte) 0xF6, 0x40};
        private static final byte[] PPS = {0x68, (byte) 0xCE, 0x3C, (byte) 0x80};
        private int width = WIDTH, height = HEIGHT, gop = FRAME_RATE;
        private long frame;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            width = format.getInteger(MediaFormat.KEY_WIDTH, WIDTH);
            height = format.getInteger(MediaFormat.KEY_HEIGHT, HEIGHT);
            gop = Math.max(1, format.getInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE)
                    * format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1));
            frame = 0;
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            boolean key = frame++ % gop == 0;
            if (key) {
                out.put(START).put(SPS).put(START).put(PPS);
            }
            out.put(START).put((byte) (key ? 0x65 : 0x41));
            int step = key ? 4 : 16;
            int base = in.position();
            for (int y = 0; y < height; y += step) {
                for (int x = 0; x < width && out.remaining() > 0; x += step) {
                    int i = base + y * width + x;
                    // no zero bytes, so no start code appears inside a slice
                    out.put((byte) Math.max(1, i < in.limit() ? in.get(i) & 0xFF : 1));
                }
            }
            in.position(in.limit());
        }
    }
}
