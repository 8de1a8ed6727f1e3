/*
 * Callback base for image results that carries one extra value of type T, chosen at construction.
 * The six-argument call that GetPic and Utils make forwards to the abstract seven-argument version
 * with that stored value appended.
 */
package cn.com.zalrifen.qushangxue.attendance.service.getHead;

public abstract class OnGetImageCompleteListener<T> {

    private T t;

    public OnGetImageCompleteListener(T t){
        this.t=t;
    }

    public void getImageComplete(Utils.TYPE_PIC pic, Utils.TYPE_GET_PIC get_pic, String msg, String picPath, int downLength, int i){
           getImageComplete(pic,get_pic,msg,picPath,downLength,i,t);
    }

    public abstract void getImageComplete(Utils.TYPE_PIC pic, Utils.TYPE_GET_PIC get_pic, String msg, String picPath, int downLength, int i,T t);

}
