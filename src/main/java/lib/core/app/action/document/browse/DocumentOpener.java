package lib.core.app.action.document.browse;

import android.app.Activity;
import android.text.TextUtils;

import com.calvatix.sharebox.controller.doc.DocController;
import com.calvatix.sharebox.entity.FileCommonBean;

import java.io.File;

import app.box.PageRouter;

/**
 * Opens documents (Office, PDF, text) through {@link DocController}, or casts them to the TV box.
 */
public class DocumentOpener {

    private static volatile DocumentOpener instance;

    private DocumentOpener() {
    }

    public static DocumentOpener getInstance() {
        if (instance == null) {
            synchronized (DocumentOpener.class) {
                if (instance == null) {
                    instance = new DocumentOpener();
                }
            }
        }
        return instance;
    }

    /** The phone copy when there is one, otherwise the box file. */
    public void open(Activity activity, FileCommonBean bean) {
        String localPath = bean.getLocalPath();
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            openLocal(activity, bean);
        } else {
            openRemote(activity, bean);
        }
    }

    public void openLocal(Activity activity, FileCommonBean bean) {
        DocController.getInstance().openLocalFile(activity, bean);
    }

    public void openRemote(Activity activity, FileCommonBean bean) {
        DocController.getInstance().openRemoteFile(activity, bean);
    }

    /** Casts the document to the TV box. */
    public void directPlay(Activity activity, FileCommonBean bean) {
        PageRouter.openJcrcDocumentPreview(activity, bean, true);
    }
}
