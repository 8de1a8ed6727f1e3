/*
 * Names the commands exchanged with the face-recognition device: a test reply, heartbeat and
 * login, roster and log uploads, ID comparison and its results, full and incremental data updates
 * sent in parts, app package parts, IPC heartbeat and connection info, and real-time scan results.
 * The constants carry no codes of their own, so only their names and declared order identify a
 * command.
 */
package cn.com.zalrifen.qushangxue.attendance.enums;

/**
 * 人脸识别设备接收和发送的指令
 */
public enum FaceCmdType {

    /*******************************测试 **************************/
    TestBack,


    /*******************************指令 **************************/

    Heart,

    Login,

    NotificationMsg,                //给设备发送的通知信息

    CheckFaceDevice,                //验证此设备是否能用

    UploadLogs,                     //上传日志信息

    UploadRosterINfo,               //上传名单信息

    SendFaceIDs2Compare,            //给设备发送ID，让人脸识别设备比对IDS列表中所有数据

    GetFaceIDBack,                  //根据图片反馈考勤结果

    GetFaceIDByIDBack,              //根据ID进行更新后返回的信息

    GetNotiUpdateFaceDataBack,      //返回根据IDS列表比对出来的信息

    NotiNewUpdate,                  //收到新的更新通知

    UpdateByVersion,                //根据确定了的版本号进行全量更新

    UpdateServiceByVersion,         //根据版本号进行增量更新

    AllFaceVersionPart,             //正在发送全量数据第几部分

    SendAllFaceDataPart,            //发送全量数据每个部分的内容

    SendUpdataAppPart,          //升级FaceService的apk文件

    UpdataHeart,                    //更新IPC心跳包

    SendIpcInfo,                   //发送ipc连接信息

    GetRealTimeFaceBack;    //返回实时人脸扫描考勤结果
}
