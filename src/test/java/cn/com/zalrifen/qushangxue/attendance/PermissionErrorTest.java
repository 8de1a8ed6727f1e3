package cn.com.zalrifen.qushangxue.attendance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.media.AudioRecord;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.com.zalrifen.qushangxue.attendance.interfaces.Const;
import cn.com.zalrifen.qushangxue.attendance.service.RecorderVoiceN441_PackageMp4;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A microphone that cannot be opened reaches the main screen through PermissionGetErrorReciver. */
public class PermissionErrorTest extends AppTestBase {

    /** A device whose audio input cannot be queried: AudioRecord.getMinBufferSize answers ERROR. */
    @Implements(AudioRecord.class)
    public static class BrokenMicrophone {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
            return AudioRecord.ERROR;
        }
    }

    private static boolean errorDialogShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains("请联系代理商3")) {
                return true;
            }
        }
        return false;
    }

    @Test
    @Config(shadows = BrokenMicrophone.class)
    public void aMicrophoneFailureReachesTheMainScreen() throws Exception {
        MainActivity app = startApp();
        // the voice recorder as MainActivity.initWork starts it
        new Thread(new RecorderVoiceN441_PackageMp4(app, null)).start();
        runUntil("the error dialog", 15000, PermissionErrorTest::errorDialogShown);
        String log = new String(Files.readAllBytes(new File(Const.FILE_LOG_DIR, "Zalrifen.lse").toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("permission=android.permission.RECORD_AUDIO get Error ,loca=RecoderVoiceN441_PackagMp4.initAduioRecoder"));
    }
}
