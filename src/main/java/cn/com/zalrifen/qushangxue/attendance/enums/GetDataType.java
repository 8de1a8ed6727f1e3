/*
 * Outcomes of fetching schedule data, locally or from the network: success needing an update,
 * partial or ongoing loading, no change needed, missing data, an unknown server code, or a fatal
 * error that needs a restart.
 */
package cn.com.zalrifen.qushangxue.attendance.enums;

public enum GetDataType {
    ERROR_MACHINE_INFO,     //本机没有对应信息
    SUCCESS,                //获取成功，需要做更新
    ERROR_NO_DATA,          //获取本地数据时没有数据
    NO_NEED_UPDATA,         //网络成功中时间表没有更新，不需要进行更新
    UNKNOWN_CODE,           //服务器传回了没有定义的状态码
    USE_LOCATION_DATA,      //用户自行选择使用本地数据
    FATAL_ERROR,            //发生致命错误，必须重启应用来恢复正常
    GET_DATA_PART_SUCCESS,  //获取到部分数据
    GET_DATA_DOING;         //数据加载中

    private GetDataType() {
    }
}
