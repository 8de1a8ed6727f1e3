/*
 * Stand-in for the terminal's hardware as Robolectric hosts it: the storage sizes that StatFs
 * reports (this machine's real free space). The launcher and the tests set it up before the app starts.
 */
package stubs.launcher;

import android.os.Environment;

import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

public class Device {
    public static void setUp() {
        for (File dir : new File[]{Environment.getDataDirectory(), Environment.getExternalStorageDirectory()}) {
            File real = dir.exists() ? dir : new File(".");
            long block = 4096;
            ShadowStatFs.registerStats(dir, (int) (real.getTotalSpace() / block),
                    (int) (real.getFreeSpace() / block), (int) (real.getUsableSpace() / block));
        }
        Speaker.setUp();
    }
}
