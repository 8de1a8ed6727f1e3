package cn.com.zalrifen.utils.services;

import android.content.Context;

import cn.com.zalrifen.qushangxue.attendance.service.Tools;
import cn.com.zalrifen.utils.GetNetHttpByGet;

public class ToolsObjectWithNet {

    /**
     * GET url 并用 Gson 解析为 cls, 失败时返回 null
     */
    public <T> T getObjectFromNetGson(Context context, String url, Class<T> cls) {
        return Tools.getObjectFromGson(new GetNetHttpByGet().getNet(url), cls);
    }
}
