/*
 * Reports the stage or outcome of an app upgrade, from downloading through running the upgrade
 * command, or why it stopped.
 */
package cn.com.zalrifen.qushangxue.attendance.enums;

public enum CheckAppUpdataStatus {
    FAILED,                             //失败
    SUCCESS,                            //成功下载并执行了app升级命令
    DOING,                              //正在下载
    HADDOWNLOAD,                        //已经下载并准备执行了升级命令
    SDCARD_NOT_ENOUGH;                  //SD卡内存不足

}
