/*
 * Holds an NV21 colour buffer, a scratch buffer, pixel ints and OSD width and height, all set
 * together by setAnd and stored by reference.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class RGB2YUVDomain {
    public void setAnd(byte[] nv21, byte[] transflags, //黑白暂存
                       int[] bitmapInt, int OSDW, int OSDH) {
        this.nv21 = nv21;
        this.transflags = transflags;
        this.bitmapInt = bitmapInt;
        this.OSDW = OSDW;
        this.OSDH = OSDH;
    }

    private byte[] nv21;//彩色
    private byte[] transflags;//黑白暂存
    private int[] bitmapInt;
    private int OSDW;
    private int OSDH;
}
