package cn.com.zalrifen.qushangxue.attendance;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import cn.com.zalrifen.qushangxue.attendance.enums.GetDataType;
import cn.com.zalrifen.qushangxue.attendance.interfaces.ConstFace;

import static org.junit.Assert.assertEquals;

/** The face data download from the platform (the files the face machines are later updated with). */
public class FaceDownloadTest extends SettingsTestBase {

    @Test
    public void aDeletedFaceDoesNotEndTheFaceDownloadBeforeTheFacesAfterIt() throws Exception {
        editPlatformData("\"IsEnableSamplingFace\": 0", "\"IsEnableSamplingFace\": 1");
        configure("10001", "123456");
        trapExit();
        startReady();
        File face501 = new File(ConstFace.faceDataPath, "JsxFaceData_501.data");
        runUntil("face 501 at this terminal", 30000, face501::exists);

        // the platform deletes the first roster's face and gives the second roster one
        editPlatformData("{\"FaceID\": 501}", "{\"FaceID\": 501, \"FaceStatus\": 0}");
        editPlatformData("\"Guardians\": [{\"Name\": \"张小明妈妈\"}", "\"Faces\": [{\"FaceID\": 502}],"
                + " \"Guardians\": [{\"Name\": \"张小明妈妈\"}");
        click("iv_wifi_main");
        click("确定");
        relaunch();
        waitReady();
        File face502 = new File(ConstFace.faceDataPath, "JsxFaceData_502.data");
        runUntil("face 502 at this terminal", 30000, face502::exists);
    }

    @Test
    public void aBackgroundFaceDownloadEndsItsPass() throws Exception {
        editPlatformData("\"IsEnableSamplingFace\": 0", "\"IsEnableSamplingFace\": 1");
        configure("10001", "123456");
        // the face folder cannot be made (a file has its name): the face downloads fail
        File folder = new File(ConstFace.faceDataPath);
        File[] faces = folder.listFiles();
        for (File f : faces == null ? new File[0] : faces) {
            f.delete();
        }
        folder.delete();
        folder.getParentFile().mkdirs();
        Files.write(folder.toPath(), new byte[0]);
        try {
            trapExit();
            startReady();
            // the start-up pass has failed; the background pass, started at once, fails again and ends, the face
            // kept for its next pass
            pass(3000);
            assertEquals(GetDataType.GET_DATA_PART_SUCCESS, MyApplication.machine.getAllFaceDataInfoType());
            assertEquals(1, MyApplication.machine.getNeedUpdataFaceID().size());
        } finally {
            folder.delete();
        }
    }
}
