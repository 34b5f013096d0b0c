/*
 * Download progress dialog whose button cancels the download through stopDownload. The qualified
 * super call is needed because DownloadDialog is an inner class.
 */
package com.calvatix.sharebox.update.manager;

import android.content.Context;

class CancelDownloadDialog extends UpdateManager.DownloadDialog {

    final UpdateManager updateManager;

    CancelDownloadDialog(UpdateManager updateManager, Context context) {
        updateManager.super(context);
        this.updateManager = updateManager;
    }

    @Override
    public void onConfirm() {
        updateManager.stopDownload();
    }
}
