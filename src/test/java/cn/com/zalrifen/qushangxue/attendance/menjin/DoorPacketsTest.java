package cn.com.zalrifen.qushangxue.attendance.menjin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stubs.hosts.DoorControllerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The door-controller packets that MenJinControl_WeiGeng builds and MenJinParseData_WeiGeng reads, against a controller. */
@RunWith(RobolectricTestRunner.class)
public class DoorPacketsTest {
    private DoorControllerStub controller;
    private final MenJinControl_WeiGeng control = new MenJinControl_WeiGeng();

    @Before
    public void start() throws Exception {
        controller = DoorControllerStub.start(223000101L, "127.0.0.5");
    }

    @After
    public void close() {
        controller.close();
    }

    @Test
    public void openDoorReachesOnlyTheControllerItNames() {
        assertTrue(control.OpenDoor(223000101, "127.0.0.5", 2));
        assertFalse(control.OpenDoor(223000999, "127.0.0.5", 1));
        assertEquals(Collections.singletonList(2), controller.openings());
    }

    @Test
    public void clockSetIsReadBackInBcd() {
        assertEquals("2024-07-09 18:05:59", control.SetDeviceTime(223000101, "127.0.0.5", 2024, 7, 9, 18, 5, 59).getMenJinTime());
        assertTrue(control.GetDeviceTime(223000101, "127.0.0.5").getMenJinTime().startsWith("2024-07-09 18:0"));
    }
}
