/*
 * Reports the door-access devices the machine knows about to a web service. On a pool thread,
 * uploadMenJinInfo reads the device list from MyApplication.machine and turns each device into an
 * ID-version-door-count string with constructMenJinINfo. It joins those strings with "#" and posts
 * them with the machine's ICID and the device count. The call returns at once, and the post
 * happens later on the pool thread.
 */
package cn.com.zalrifen.qushangxue.attendance.service;

import cn.com.zalrifen.qushangxue.attendance.MyApplication;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevNeedFindDomain;
import cn.com.zalrifen.utils.UtilsCompleteNetUrl;
import cn.com.zalrifen.utils.UtilsTheadPool;
import cn.com.zalrifen.utils.interfaces.ConstHost;

import java.util.List;

/**
 * 上传一些东西给服务器
 *
 */

public class UploadSomeThing {


    public static void uploadMenJinInfo(){

        UtilsTheadPool.runThead(()->{

            List<MenJinDevNeedFindDomain> menJinDevDomains= MyApplication.machine.getHadMenJinDevDomains();

            GetNetHttpByPost post=new GetNetHttpByPost();

            StringBuilder str=new StringBuilder();

            for (int i=0;i<menJinDevDomains.size();i++){

                // "#" separates devices and constructMenJinINfo puts "-" between fields. Two
                // devices with IDs 3 and 7, versions v1 and v2 and door counts 2 and 4 therefore
                // give "3-v1-2#7-v2-4".
                if (i!=0){
                    str.append("#");
                }

                MenJinDevDomain devDomain=menJinDevDomains.get(i).getMenJinDevDomain();
                str.append(constructMenJinINfo(devDomain.getDeviceID()+"",devDomain.getVersion(),devDomain.getDoorNum()+""));
            }

            // GateNum is the list size. With an empty list the post still goes out, with GateNum
            // "0" and an empty Description.
            post.uploadFile(null, UtilsCompleteNetUrl.completeUrl(ConstHost.HOST_IP_WS,new String[]{"ICApi","IC","ChangeICGateNum"}),
                    new String[]{"ICID","GateNum","Description"},
                    new String[]{MyApplication.machine.getICID(),menJinDevDomains.size()+"",str.toString()});

        });
    }

    /**
     * 拼接门禁信息字符串
     * @param strings
     * @return
     */
    private static String constructMenJinINfo(String...strings){

        StringBuilder str=new StringBuilder();

        // "-" is placed only between arguments, so one argument comes back unchanged and no
        // arguments give "".
        for (int i=0;i<strings.length;i++){

            if (i!=0){
                str.append("-");
            }
            str.append(strings[i]);
        }

        return str.toString();
    }
}
