package cn.com.zalrifen.utils.enums;

import android.content.Context;

/**
 * 门禁的工作类型, id 会保存并发送给人脸设备
 */
public enum MenJinDoorWorkType {
    Card(1, "刷卡"),
    Face(2, "人脸"),
    CardAndFace(3, "刷卡和人脸"),
    CardOrFace(4, "刷卡或人脸");

    private final int id;
    private final String str;

    MenJinDoorWorkType(int id, String str) {
        this.id = id;
        this.str = str;
    }

    public int getId() {
        return id;
    }

    /**
     * 未知的 id 返回 Card
     */
    public static MenJinDoorWorkType getWorkTypeByID(int id) {
        for (MenJinDoorWorkType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return Card;
    }

    public static String getStrByID(Context context, int id) {
        return getWorkTypeByID(id).str;
    }
}
