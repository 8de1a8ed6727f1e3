/*
 * Drives one brand of door-access controller from the configuration screen. Each overridden action
 * reads or writes the report-server address, the per-door control settings or the device clock,
 * tests one door, or searches the network. Every action runs on a UtilsTheadPool worker and builds
 * its own MenJinControl_WeiGeng. It works only on entries of the shared menJinDevDomains list
 * whose isChoice flag is set. Replies are written back into those same device objects, and each
 * success posts SET_DATA to parentHandler so the screen redraws. Failures post SHOW_ALL_MESSAGE
 * text, and the loop moves on to the next device or door. Device search reports found devices
 * through the listener callback on this activity.
 */
package cn.com.zalrifen.qushangxue.attendance;

import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDoorDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinReportServerDomain;
import cn.com.zalrifen.qushangxue.attendance.interfaces.DeBugValuesInterface;
import cn.com.zalrifen.qushangxue.attendance.menjin.MenJinControl_WeiGeng;
import cn.com.zalrifen.qushangxue.attendance.menjin.MenJinTools;
import cn.com.zalrifen.qushangxue.attendance.service.Tools;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.UtilsTheadPool;
import cn.com.zalrifen.utils.enums.OpenDoorAttenType;

import com.bririrel.jsx.elogger.ELogger;

import java.util.Calendar;
import java.util.Date;

public class MenJinConfig_WeiGeng extends MenJinConfigActivity{

    @Override
    protected  void getReportServerIP(){
        // The selection check runs here on the calling thread, before any worker starts; the other
        // actions make the same check inside the worker. When it returns false the method ends
        // without starting a worker.
        if(!MenJinTools.checkHadChoiceDev(menJinDevDomains,parentHandler))return;
        UtilsTheadPool.runThead(()->{
                // One controller object serves every chosen device in the loop; the device ID and
                // IP address are passed on each call.
                MenJinControl_WeiGeng menJinControl = new MenJinControl_WeiGeng();
                for (int i = 0; i < menJinDevDomains.size(); i++) {
                    MenJinDevDomain menJinDevDomain = menJinDevDomains.get(i);
                    if (!menJinDevDomain.isChoice())continue;//先检查是否选择了门禁设备

                    MenJinReportServerDomain reportServerDomain = menJinControl.GetDeviceReportServer(menJinDevDomain.getDeviceID(), menJinDevDomain.getIPAddr());
                    // A port of 0 marks a failed read. The device is then skipped and the loop
                    // goes on with the next one.
                    if (reportServerDomain.getServerPort() == 0) {
                        // The message uses the ID from the reply, not the one from the list entry.
                        EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, reportServerDomain.getID() + "获取接收服务器失败");
                        continue;
                    } else if(menJinDevDomain.getDeviceID() != reportServerDomain.getID())continue;

                    // Reached only when the port is non-zero and the reply's ID equals the list
                    // entry's device ID, so a reply carrying another ID is dropped without a
                    // message. SET_DATA is posted once per updated device.
                    menJinDevDomain.setJinReportServerDomain(reportServerDomain);
                    EMessage.obtain(parentHandler, SET_DATA);
                }
            });
    }


    @Override
    protected void setReportServerIP() {
        UtilsTheadPool.runThead(()-> {
                // Without local IP info there is no address to hand the device, so the action ends
                // without a message.
                if(ipInfo == null)return;
                if(!MenJinTools.checkHadChoiceDev(menJinDevDomains,parentHandler))return;

                // A port of zero or below from the port field ends the action before any device is
                // contacted.
                int port = getPort(et_serverport_config);
                if(port <= 0)return;

                MenJinControl_WeiGeng menJinControl = new MenJinControl_WeiGeng();
                for (int i = 0; i < menJinDevDomains.size(); i++) {
                    MenJinDevDomain menJinDevDomain = menJinDevDomains.get(i);
                    if (!menJinDevDomain.isChoice())continue;//先检查是否选择了门禁设备

                    // The terminal's own IP from ipInfo and the entered port are written as the
                    // report server. The reply is checked with the same port-zero and ID rules as
                    // the read path.
                    MenJinReportServerDomain reportServerDomain = menJinControl.SetDeviceReportServer(menJinDevDomain.getDeviceID(), menJinDevDomain.getIPAddr(), ipInfo.getIPAddr(), port, (byte) 10);
                    if (reportServerDomain.getServerPort() == 0) {
                        EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, reportServerDomain.getID() + ",设置接收服务器失败");
                        continue;
                    } else if(menJinDevDomain.getDeviceID() != reportServerDomain.getID())continue;

                    menJinDevDomain.setJinReportServerDomain(reportServerDomain);
                    EMessage.obtain(parentHandler, SET_DATA);
                }
            });
    }

    @Override
    protected void getDoorContrlParameter() {
        UtilsTheadPool.runThead(()-> {
                if(!MenJinTools.checkHadChoiceDev(menJinDevDomains,parentHandler))return;

                MenJinControl_WeiGeng menJinControl = new MenJinControl_WeiGeng();
                for (int i = 0; i < menJinDevDomains.size(); i++) {
                    MenJinDevDomain menJinDevDomain = menJinDevDomains.get(i);
                    if (!menJinDevDomain.isChoice())continue;//先检查是否选择了门禁设备

                    int doorNum = menJinDevDomain.getDoorNum();
                    // Doors are numbered from 1 up to doorNum inclusive, so a device with doorNum
                    // 4 is queried for doors 1, 2, 3 and 4; a doorNum of 0 queries none.
                    for (int j = 1; j <=doorNum; j++) {
                        MenJinDoorDomain doorDomain = menJinControl.GetDeviceDoorSet(menJinDevDomain.getDeviceID(), menJinDevDomain.getIPAddr(),j);
                        // A door ID of -1 in the reply marks a failed read; the remaining doors of
                        // the same device are still tried.
                        if(doorDomain.getDoorID() == -1){
                            EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, doorDomain.getDeviceID()+ "获取门控参数失败");
                            continue;
                        }

                        //获取门的别名
                        for (int k = 0; k < menJinDevDomain.getJinDoorDomains().size(); k++) {
                            // The alias is copied onto the reply from the stored door entry with
                            // the same ID before addDoorInfo receives it. With no match, the
                            // reply's own name is left as it is.
                            MenJinDoorDomain menJinDoorDomain = (MenJinDoorDomain) menJinDevDomain.getJinDoorDomains().get(k);
                            if(menJinDoorDomain.getDoorID() == doorDomain.getDoorID()){
                                doorDomain.setDoorName(menJinDoorDomain.getDoorName());
                                break;
                            }

                        }
                        menJinDevDomain.addDoorInfo(doorDomain);
                        EMessage.obtain(parentHandler, SET_DATA);
                    }
                }
            });
    }

    @Override
    protected void setDoorContrlParameter() {
        UtilsTheadPool.runThead(()-> {
                if(!MenJinTools.checkHadChoiceDev(menJinDevDomains,parentHandler))return;
                int openTime = Tools.getText2int(et_opentime_config);
                // The opening time is sent as a byte, whose largest value is 127. A larger entry
                // such as 200 would wrap to -56 when cast, so it is refused before any device is
                // contacted.
                if(openTime > 127){
                    EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "设置的开门时长不能大于127");
                    return;
                }
                MenJinControl_WeiGeng menJinControl = new MenJinControl_WeiGeng();
                for (int i = 0; i < menJinDevDomains.size(); i++) {
                    MenJinDevDomain menJinDevDomain = menJinDevDomains.get(i);
                    if (!menJinDevDomain.isChoice())continue;//先检查是否选择了门禁设备

                    int doorNum = menJinDevDomain.getDoorNum();
                    for (int j = 1; j <=doorNum; j++) {
                        // Every door of each chosen device gets the same opening time.
                        MenJinDoorDomain doorDomain = menJinControl.SetDeviceDoorSet(menJinDevDomain.getDeviceID(), menJinDevDomain.getIPAddr(),j,
                                (byte) 3, (byte) openTime);
                        if(doorDomain.getDoorID() == -1){
                            EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, doorDomain.getDeviceID()+ "设置门控参数失败");
                            continue;
                        }

                        menJinDevDomain.addDoorInfo(doorDomain);
                        EMessage.obtain(parentHandler, SET_DATA);
                    }
                }
            });
    }

    @Override
    protected void getDoorOpenTime() {
        UtilsTheadPool.runThead(()-> {
                if(!MenJinTools.checkHadChoiceDev(menJinDevDomains,parentHandler))return;
                MenJinControl_WeiGeng menJinControl = new MenJinControl_WeiGeng();
                for (int i = 0; i < menJinDevDomains.size(); i++) {
                    MenJinDevDomain menJinDevDomain = menJinDevDomains.get(i);
                    if (!menJinDevDomain.isChoice())continue;//先检查是否选择了门禁设备

                    // The reply is a separate device object, and a null time in it marks a failed
                    // read. Only its time is copied onto the list entry.
                    MenJinDevDomain menJinDevDomain1 = menJinControl.GetDeviceTime(menJinDevDomain.getDeviceID(), menJinDevDomain.getIPAddr());
                    if(menJinDevDomain1.getMenJinTime() == null){
                        EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, menJinDevDomain.getDeviceID()+ "获取时间失败");
                        continue;
                    }

                    menJinDevDomain.setMenJinTime(menJinDevDomain1.getMenJinTime());
                    EMessage.obtain(parentHandler, SET_DATA);
                }
            });
    }

    @Override
    protected void setDoorOpenTime() {
        UtilsTheadPool.runThead(()-> {
                if(!MenJinTools.checkHadChoiceDev(menJinDevDomains,parentHandler))return;

                // The current time is read once, before the loop, so every chosen device receives
                // the same value even if the loop takes a while.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());

                MenJinControl_WeiGeng menJinControl = new MenJinControl_WeiGeng();
                for (int i = 0; i < menJinDevDomains.size(); i++) {
                    MenJinDevDomain menJinDevDomain = menJinDevDomains.get(i);
                    if (!menJinDevDomain.isChoice())continue;//先检查是否选择了门禁设备

                    // Calendar months count from 0, hence the +1: a date in March gives MONTH 2
                    // and is sent as 3. HOUR_OF_DAY gives the 24-hour value, 0 to 23.
                    MenJinDevDomain menJinDevDomain1 = menJinControl.SetDeviceTime(menJinDevDomain.getDeviceID(), menJinDevDomain.getIPAddr(),
                            calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH) +1, calendar.get(Calendar.DAY_OF_MONTH),
                            calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                    if(menJinDevDomain1.getMenJinTime() == null){
                        EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, menJinDevDomain.getDeviceID()+ "设置时间失败");
                        continue;
                    }

                    menJinDevDomain.setMenJinTime(menJinDevDomain1.getMenJinTime());
                    EMessage.obtain(parentHandler, SET_DATA);

                }

            });
    }

    @Override
    protected void testOpenDoor() {
        UtilsTheadPool.runThead(()-> {
                // The door is picked by the text on the select button. That text is the menjinMap
                // key and also the alias printed in the result, and a text not in the map means no
                // door was chosen.
                String key  = btn_selectdoor_config.getText().toString();
                if(!menjinMap.containsKey(key)){
                    EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE, "请选择要测试的门");
                    return ;
                };

                MenJinDoorDomain menJinDoorDomain = menjinMap.get(key);
                // The IP address comes from the device entry whose ID matches the door's device
                // ID.
                MenJinDevDomain devDomain = MenJinTools.getMenJinDevDomainByID(menJinDevDomains, menJinDoorDomain.getDeviceID());
                MenJinControl_WeiGeng menJinControl = new MenJinControl_WeiGeng();
                boolean result = menJinControl.OpenDoor(devDomain.getDeviceID(), devDomain.getIPAddr(), menJinDoorDomain.getDoorID());

                // The door's open-type code is turned into display text, with this activity as the
                // context.
                String openDoorTypeStr = OpenDoorAttenType.getOpenTypeStr(MenJinConfig_WeiGeng.this, menJinDoorDomain.getOpenDoorType());

                String msg = "\n测试开门:\n\t\t设备编号:" + devDomain.getDeviceID() + ",门编号:" + menJinDoorDomain.getDoorID() +
                        ",门别名:" + key + ",此门开门方式:" + openDoorTypeStr + ",测试结果:" + (result ? "成功" : "失败");
                getLogs2Show(msg);
            });
    }

    @Override
    protected void findDev() {
        UtilsTheadPool.runThead(()-> {
                EMessage.obtain(parentHandler, SHOW_PROGRESSBAR,"正在查找设备");
                MenJinControl_WeiGeng menJinControl = new MenJinControl_WeiGeng();
                // Found devices come back to this activity through its callback; the count
                // returned by SearchDevices is used only to detect an empty search.
                menJinControl.setOnMenJinCallBackListener(MenJinConfig_WeiGeng.this);
                int number = menJinControl.SearchDevices();//通过回调接口进行设备查找回调,如果没有查找到则返回0
                ELog.i("runThead", "devices=" + number);
                ELogger.debug("ParseSearchDevices", "devices=" + number);
                EMessage.obtain(parentHandler, HIDE_PROGRESS);
                // With no device found, the list is emptied and a hint about the local network is
                // shown, unless the virtual-device debug flag is on, in which case the current
                // list is kept. SET_DATA is posted either way, so the list view matches the data.
                if(number == 0){
                    if(!DeBugValuesInterface.debug_with_virtual_Menjin){
                        if(menJinDevDomains != null) {
                            menJinDevDomains.clear();
                        }
                        EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE,"没有找到设备,请确保门禁设备和云终端,在同一个局域网");
                    }
                    EMessage.obtain(parentHandler, SET_DATA);
                }
            });
    }
}
