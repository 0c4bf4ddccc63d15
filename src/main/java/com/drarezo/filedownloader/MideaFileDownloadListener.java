package com.drarezo.filedownloader;

import android.support.annotation.CallSuper;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.drarezo.filedownloader.http.Md5Interceptor;

public abstract class MideaFileDownloadListener extends FileDownloadListener {

    private long realTotalBytes = -1L;


    /**
     * Invoked with the incomplete status is warn.
     */
    @Override
    protected void warn(BaseDownloadTask task) {
    }

    /**
     * Invoked when the task is pending.
     */
    @Override
    protected void pending(BaseDownloadTask task, int soFarInKB, int totalInKB) {

    }

    /**
     * Invoked when a  progress update has been made.
     *
     * @param progress 下载进度，0到100，无法计算时为-1
     */
    protected void progress(BaseDownloadTask task, int progress) {

    }

    /**
     * Invoked when a  progress update has been made.
     */
    @Override
    protected void progress(BaseDownloadTask task, int soFarInKB, int totalInKB) {
        int progress = -1;
        try {
            if (isInvalidBytes(soFarInKB, totalInKB)) {
                long length;
                if (realTotalBytes == -1) {
                    length = MideaFileDownloader.getInstance().getLength();
                    if (length != 0L && length >= soFarInKB) {
                        //如果还没获取到要重新获取到的总Size不为0并且已下载的大小小于要下载的Size，则更新要下载的Size
                        realTotalBytes = length;
                    }
                }
                //通过已下载的大小除以要下载的Size得到进度
                if (realTotalBytes >= soFarInKB) {
                    progress = (int) (soFarInKB * 100L / realTotalBytes);
                }
            } else {
                progress = (int) (soFarInKB * 100L / totalInKB);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            progress(task, progress);
        }
    }

    /**
     * Invoked with the incomplete status is completed.
     */
    @Override
    @CallSuper
    protected void completed(BaseDownloadTask task) {
        Md5Interceptor.remove(task.getUrl());
    }

    /**
     * Invoked with the incomplete status is paused.
     */
    @Override
    protected void paused(BaseDownloadTask task, int soFarInKB, int totalInKB) {

    }

    /**
     * Invoked with the incomplete status is error.
     */
    @Override
    public void error(BaseDownloadTask task, Throwable e) {

    }


    /**
     * 从响应头中获取X-Md5
     *
     * @return
     */
    protected String getXMd5() {
        Md5Interceptor md5Interceptor = MideaFileDownloader.getMd5Interceptor();
        return md5Interceptor != null ? md5Interceptor.getHeader("X-Md5") : "";
    }


    private boolean isInvalidBytes(int soFarInKB, int totalInKB) {
        return totalInKB == 0 || totalInKB == -1 || soFarInKB > totalInKB;
    }

}
