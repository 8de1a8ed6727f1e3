package cn.com.zalrifen.qushangxue.attendance.domain;

import java.io.Serializable;

/**
 * 设置下拉框中显示的一项: 标题和描述, 由子类设置
 */
public class SettingSpannerShow implements Serializable {
    private static final long serialVersionUID = 1L;
    protected String title = "";
    protected String des = "";

    public String getTitle() {
        return title;
    }

    public String getDes() {
        return des;
    }
}
