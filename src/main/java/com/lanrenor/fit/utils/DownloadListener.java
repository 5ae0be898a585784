/*
 * Callback contract for a file download: start with the total length, then progress updates,
 * pause, resume and cancel, and finally success with the file or failure.
 */
package com.lanrenor.fit.utils;

import java.io.File;

/**
 * 下载接口
 */
public interface DownloadListener {
    void onStart(int length);

    void onProgress(int progress);

    void onPause();

    void onResume();

    void onCancel();

    void onSuccess(File file);

    void onFail();
}
