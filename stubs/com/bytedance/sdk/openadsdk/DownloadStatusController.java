// Stand-in for the Pangle ad SDK's DownloadStatusController: pauses/resumes or cancels an ad's download.
package com.bytedance.sdk.openadsdk;

public interface DownloadStatusController {
    void changeDownloadStatus();

    void cancelDownload();
}
