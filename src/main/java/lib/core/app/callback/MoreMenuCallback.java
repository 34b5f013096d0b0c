package lib.core.app.callback;

import com.calvatix.sharebox.entity.FileDetailsEntity;

import java.util.List;

/**
 * What a file "more" menu reports to its screen: one call per row tapped, plus the files the menu
 * acts on.
 */
public interface MoreMenuCallback {

    void onFavoriteClick();

    void onRenameClick();

    void onDetailsClick();

    void onDirectPlayClick();

    void onAddToFolderClick();

    void onDownloadClick();

    void onShareClick();

    void onDeleteClick();

    void onSelectAllClick();

    void onCollectClick();

    void onRefreshClick();

    void onOpenWithClick();

    void onSelectedFiles(List<FileDetailsEntity> selectedList);

    List<FileDetailsEntity> getFileDetails();
}
