package cn.com.zalrifen.qushangxue.attendance;

import android.view.View;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.nio.file.Files;

import cn.com.zalrifen.qushangxue.attendance.domain.MachineTypeDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.NewSetting;
import cn.com.zalrifen.qushangxue.attendance.service.UpDataFromInternet;
import stubs.hosts.GpsServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J22: the car model sends the location stand-in's positions to the GPS server. */
public class GpsUploadTest extends AppTestBase {
    private static final String TOKEN = "gps-token-10001";
    private GpsServerStub gps;

    /** The sample terminal as a car (platform TypeID 3, machine type Z4) whose GPS server listens on port. */
    private MainActivity startCar(int port, double latitude, double longitude) throws IOException {
        editPlatformData("\"TypeID\": 1,", "\"TypeID\": 3, \"GPSServer\": {\"Host\": \"127.0.0.1\", \"Port\": " + port
                + ", \"Token\": \"" + TOKEN + "\"},");
        new UpDataFromInternet().saveObject(UpDataFromInternet.setting, new NewSetting("10001", "123456", "",
                false, new MachineTypeDomain(3), false, null, false, false, false, false, false, false, false, false, false));
        setPosition(latitude, longitude);
        return startApp();
    }

    private static void setPosition(double latitude, double longitude) {
        System.setProperty("location.latitude", String.valueOf(latitude));
        System.setProperty("location.longitude", String.valueOf(longitude));
    }

    private int startGps() throws IOException {
        System.setProperty("gps.out", Files.createTempDirectory("gps").toString());
        gps = new GpsServerStub(TOKEN).start(0);
        return gps.getPort();
    }

    @After
    public void stopGps() throws IOException {
        if (gps != null) {
            gps.close();
        }
        System.clearProperty("location.latitude");
        System.clearProperty("location.longitude");
    }

    @Test
    public void theCarsPositionReachesTheGpsServerAndTheIconShows() throws Exception {
        MainActivity app = startCar(startGps(), 22.546875, 114.0625);
        runUntil("a position at the GPS server", 60000, () -> !gps.getPositions().isEmpty());
        GpsServerStub.Position p = gps.getPositions().get(0);
        assertEquals(10001, p.deviceId);
        assertEquals(22546875, p.lat);
        assertEquals(114062500, p.lng);
        assertEquals(View.VISIBLE, app.iv_gps_main.getVisibility());
        runUntil("the GPS icon's state", 5000, () -> app.iv_gps_main.getDrawable().getLevel() != 0);
    }

    @Test
    public void afterTheServerClosesTheCarLogsInAgainAfter20sAndSendsTheNextPosition() throws Exception {
        startCar(startGps(), 22.546875, 114.0625);
        runUntil("a position at the GPS server", 60000, () -> gps.getPositions().size() == 1);
        gps.closeSessions();
        long closed = System.currentTimeMillis();
        runUntil("a second login", 40000, () -> gps.getLogins() == 2);
        long after = System.currentTimeMillis() - closed;
        assertTrue("reconnected after " + after + " ms", after >= 18000);
        setPosition(22.5, 114.5);
        runUntil("the next position", 10000, () -> gps.getPositions().size() == 2);
        assertEquals(22500000, gps.getPositions().get(1).lat);
        assertEquals(114500000, gps.getPositions().get(1).lng);
    }
}
