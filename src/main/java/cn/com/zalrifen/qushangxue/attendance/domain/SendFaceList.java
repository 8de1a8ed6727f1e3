/*
 * Describes one page of face data to send: the entries for this page, the group total, the page's
 * start index and the page size. All four values are fixed at construction and returned as given.
 * The class does not check that they agree, for example that the list holds at most curPageFaceNum
 * entries.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import java.util.ArrayList;

public class SendFaceList {
    private ArrayList<FaceDataVersion> faceDataVersions;//这个对象表示当前可以发送的几个
    private int totalFaceNum;//当前组一共可以发送的人脸个数
    private int curStartFaceIndex;//当前发送的起始点
    private int curPageFaceNum;//每一次页单位，决定一次性发送多少个

    public SendFaceList(ArrayList<FaceDataVersion> faceDataVersions, int totalFaceNum, int curStartFaceIndex, int curPageFaceNum) {
        this.faceDataVersions = faceDataVersions;
        this.totalFaceNum = totalFaceNum;
        this.curStartFaceIndex = curStartFaceIndex;
        this.curPageFaceNum = curPageFaceNum;
    }

    public ArrayList<FaceDataVersion> getFaceDataVersions() {
        return faceDataVersions;
    }

    public int getTotalFaceNum() {
        return totalFaceNum;
    }

    public int getCurStartFaceIndex() {
        return curStartFaceIndex;
    }

    public int getCurPageFaceNum() {
        return curPageFaceNum;
    }
}
