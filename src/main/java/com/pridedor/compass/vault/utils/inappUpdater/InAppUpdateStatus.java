/*
 * Keeps the latest update info and install state the manager received and answers from them
 * whether a downloaded update is waiting.
 */
package com.pridedor.compass.vault.utils.inappUpdater;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.InstallStatus;

/**
 * Where the app's update stands, as last reported by the Play update service.
 */
public class InAppUpdateStatus {
    private AppUpdateInfo appUpdateInfo;
    private InstallState installState;

    void setAppUpdateInfo(AppUpdateInfo appUpdateInfo) {
        this.appUpdateInfo = appUpdateInfo;
    }

    void setInstallState(InstallState installState) {
        this.installState = installState;
    }

    /**
     * True once a downloaded update waits to be installed (InAppUpdateManager.completeUpdate()).
     */
    public boolean isDownloaded() {
        // The listener's install state is used when present, else the lookup's; with neither,
        // UNKNOWN makes the answer false.
        int installStatus = installState != null ? installState.installStatus()
                : appUpdateInfo != null ? appUpdateInfo.installStatus() : InstallStatus.UNKNOWN;
        return installStatus == InstallStatus.DOWNLOADED;
    }
}
