package cz.nordevio.adamviewer.listener;

import cz.nordevio.adamviewer.model.MobileApps;

/** Receives the downloaded app config (null when it could not be loaded). */
public interface OnJsonDownloadListener {

    void onJsonDownload(MobileApps mobileApps);

    /**
     * message: a text describing why the config could not be loaded.
     */
    void onErrorDownload(String message);
}
