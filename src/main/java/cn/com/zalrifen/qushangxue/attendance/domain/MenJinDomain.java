/*
 * Names one access-control system model by its type code. The constructor accepts only the two
 * known codes and sets the inherited title used as the toString text.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import java.io.Serializable;

//门禁系统的某种型号
public class MenJinDomain extends SettingSpannerShow implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final int MENJIN_TYPE_1 = 1;//老的微耕门禁系统
    public static final int MENJIN_TYPE_2 = 2;//蓝本
    private int menJinType;

    @Override
    public String toString() {
        return title;
    }

    public MenJinDomain(int type) {


        switch (type) {
            case MENJIN_TYPE_1:
                title = "门禁系统1[微耕]";
                break;
            case MENJIN_TYPE_2:
                title = "门禁系统2[蓝本]";
                break;
            default:
                // Rejects any other code before menJinType is assigned, so a built object always
                // holds 1 or 2.
                throw new RuntimeException("error menJinType");

        }
        menJinType = type;
    }
    public int getMenJinType() {
        return menJinType;
    }


}
