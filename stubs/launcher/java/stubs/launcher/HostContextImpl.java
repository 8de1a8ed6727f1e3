/*
 * Stand-in for the device's Android host rule on service intents: Android accepts an implicit
 * service intent from an app that targets SDK 20 or lower (as this app does) and refuses it from
 * 21 on; Robolectric refuses it always. The launcher and the tests host the app with this shadow.
 */
package stubs.launcher;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl")
public class HostContextImpl extends ShadowContextImpl {
    @Override
    protected void validateServiceIntent(Intent service) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }
}
