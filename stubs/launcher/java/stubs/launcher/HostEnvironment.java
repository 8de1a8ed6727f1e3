/*
 * Stand-in for the device's storage: with -Ddevice.storage=DIR the external storage (where the app
 * keeps its settings, database, logs and videos) is that folder, so what the app saved is there
 * again after a restart, as on the device. Without it, Robolectric's temporary folder is used.
 */
package stubs.launcher;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@Implements(Environment.class)
public class HostEnvironment extends ShadowEnvironment {
    @Implementation
    protected static File getExternalStorageDirectory() {
        String dir = System.getProperty("device.storage");
        return dir == null ? ShadowEnvironment.getExternalStorageDirectory() : new File(dir).getAbsoluteFile();
    }

    @Implementation
    protected static File getExternalStoragePublicDirectory(String type) {
        return new File(getExternalStorageDirectory(), type);
    }
}
