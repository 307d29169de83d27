/*
 * Wraps the Play Core update manager. Construction registers an install-state listener, and
 * resumeUpdates(true) looks up the current update once. Both paths pass the same shared
 * InAppUpdateStatus, or an error code with its cause, to the handler. An update that was started
 * but is not yet downloaded has its full-screen flow relaunched; a downloaded one is only
 * reported, and the caller installs it with completeUpdate(). Calls are meant to chain:
 * builder(...).handler(...).resumeUpdates(...).
 */
package com.pridedor.compass.vault.utils.inappUpdater;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * In-app updates through the Play update service: resumes an update that is under way, reports
 * each change of the update's state to the handler (a downloaded update is then finished with
 * completeUpdate()) and reports failures to it.
 */
public class InAppUpdateManager {

    /**
     * Receives every report; while no handler is set, reports are dropped rather than queued.
     */
    public interface InAppUpdateHandler {
        void onInAppUpdateError(int code, Throwable error);

        void onInAppUpdateStatus(InAppUpdateStatus status);
    }

    /**
     * When set (by a test, e.g. to the library's FakeAppUpdateManager), builder() uses this
     * manager instead of the Play Store's.
     */
    public static AppUpdateManager appUpdateManagerOverride;

    /**
     * Tell the handler which step failed: the info lookup, starting the flow, or the install
     * itself.
     */
    private static final int ERROR_UPDATE_INFO = 101;
    private static final int ERROR_START_UPDATE_FLOW = 102;
    private static final int ERROR_INSTALL_FAILED = 103;

    private final Activity activity;
    private final int requestCode;
    private final AppUpdateManager appUpdateManager;
    /**
     * One object for the manager's life, updated in place and passed on each report, so a handler
     * that keeps it sees later changes.
     */
    private final InAppUpdateStatus status = new InAppUpdateStatus();
    private InAppUpdateHandler handler;

    private final InstallStateUpdatedListener installStateUpdatedListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState state) {
            status.setInstallState(state);
            // A failed install goes to onInAppUpdateError only; every other state, e.g.
            // DOWNLOADING or DOWNLOADED, is reported as status.
            if (state.installStatus() == InstallStatus.FAILED) {
                reportError(ERROR_INSTALL_FAILED, new Exception("Install error code " + state.installErrorCode()));
            } else {
                reportStatus();
            }
        }
    };

    private InAppUpdateManager(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.appUpdateManager = appUpdateManagerOverride != null
                ? appUpdateManagerOverride : AppUpdateManagerFactory.create(activity);
        // Registered at construction, so state changes that arrive before resumeUpdates still
        // update status.
        appUpdateManager.registerListener(installStateUpdatedListener);
    }

    public static InAppUpdateManager builder(Activity activity, int requestCode) {
        return new InAppUpdateManager(activity, requestCode);
    }

    public InAppUpdateManager handler(InAppUpdateHandler handler) {
        this.handler = handler;
        return this;
    }

    /**
     * With true, looks up the update's state: a downloaded update is reported, an update flow
     * that was started and left is shown again.
     */
    public InAppUpdateManager resumeUpdates(boolean resumeUpdates) {
        if (resumeUpdates) {
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(AppUpdateInfo appUpdateInfo) {
                    status.setAppUpdateInfo(appUpdateInfo);
                    // An update started earlier and still downloading takes this branch, and its
                    // flow reopens as IMMEDIATE whatever type it was started with. A DOWNLOADED
                    // update, or no update at all, is just reported.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                            && appUpdateInfo.installStatus() != InstallStatus.DOWNLOADED) {
                        resumeUpdateFlow(appUpdateInfo);
                    } else {
                        reportStatus();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    reportError(ERROR_UPDATE_INFO, e);
                }
            });
        }
        return this;
    }

    public void completeUpdate() {
        // Installs the downloaded update, and Play then restarts the app; it only has work to do
        // once isDownloaded() is true.
        appUpdateManager.completeUpdate();
    }

    private void resumeUpdateFlow(AppUpdateInfo appUpdateInfo) {
        try {
            // The flow's result comes back to the activity's onActivityResult under requestCode.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, activity, requestCode);
        } catch (IntentSender.SendIntentException e) {
            reportError(ERROR_START_UPDATE_FLOW, e);
        }
    }

    private void reportStatus() {
        if (handler != null) {
            handler.onInAppUpdateStatus(status);
        }
    }

    private void reportError(int code, Throwable error) {
        if (handler != null) {
            handler.onInAppUpdateError(code, error);
        }
    }
}
