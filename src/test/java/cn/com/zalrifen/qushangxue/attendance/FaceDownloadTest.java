package cn.com.zalrifen.qushangxue.attendance;

import org.junit.Test;

import java.io.File;

import cn.com.zalrifen.qushangxue.attendance.interfaces.ConstFace;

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
}
