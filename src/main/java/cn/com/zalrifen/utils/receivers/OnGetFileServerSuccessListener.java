package cn.com.zalrifen.utils.receivers;

import cn.com.zalrifen.utils.domains.FileServerAddr;

/**
 * 获取到新的文件服务器地址
 */
public interface OnGetFileServerSuccessListener {
    void getFileServerSuccess(FileServerAddr fileServerAddr);
}
