package com.calvatix.sharebox.pages.filelist;

import static com.calvatix.framwork.box.BoxTestSupport.connected;
import static com.calvatix.framwork.box.BoxTestSupport.pumpUntil;
import static com.calvatix.framwork.box.BoxTestSupport.putFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvatix.sharebox.entity.FileDetailsEntity;
import com.calvatix.sharebox.pages.home.TabBoxFileFragment;
import com.calvatix.sharebox.pages.settings.AboutUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The file tab's presenter lists a folder of my space on the box, and a refresh then re-reads it. */
@RunWith(RobolectricTestRunner.class)
public class BoxFilePresenterTest {

    @Test
    public void listsFolderThenRefreshes() throws Exception {
        connected();
        putFile("/file/docs/a.txt", "a");
        putFile("/file/docs/b.txt", "bb");
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        BoxFilePresenter presenter = new BoxFilePresenter(activity, new TabBoxFileFragment());
        // The presenter reports ready before any load; the later assert shows it no longer does
        // once a page has been loaded.
        assertTrue(presenter.isReady());

        List<String> names = new ArrayList<>();
        presenter.loadData(BoxFileListPresenter.PAGE_TYPE_FIRST, "/file/docs", 0, new BasePresenter.LoadCallback<List<FileDetailsEntity>>() {
            @Override public void onStart() { }
            @Override public void onFinish() { }
            @Override public void onSuccess(List<FileDetailsEntity> data) { }
            // Errors are recorded as "error <code>" so the wait also ends on failure and the list
            // assert then shows the code.
            @Override public void onError(int code, String msg) { names.add("error " + code); }
            @Override public void onData(List<FileDetailsEntity> data) {
                // The page is handed back to the presenter, as the file tab would do, so the
                // refresh below starts from loaded data.
                presenter.addItems(data);
                for (FileDetailsEntity f : data) names.add(f.getName());
            }
        });
        pumpUntil(() -> !names.isEmpty(), 10_000);
        // Listing order is not asserted; sort(null) puts the names in natural order before
        // comparing.
        names.sort(null);
        assertEquals(List.of("a.txt", "b.txt"), names);
        assertFalse(presenter.isReady());

        // Added only after the first load, so a count of three after the refresh proves the folder
        // was read again.
        putFile("/file/docs/c.txt", "c");
        boolean[] done = {false};
        presenter.refreshData(new BasePresenter.LoadCallback() {
            @Override public void onStart() { }
            @Override public void onFinish() { done[0] = true; }
            @Override public void onSuccess(Object data) { }
            // Done is set on error too, so the wait ends and the size assert reports the failure.
            @Override public void onError(int code, String msg) { done[0] = true; }
            @Override public void onData(Object data) { }
        });
        pumpUntil(() -> done[0], 10_000);
        assertEquals(3, presenter.getDataCopy().size());
    }

    @Test
    public void opensFolderWhoseNameDiffersOnlyInCase() throws Exception {
        connected();
        putFile("/file/notes/a.txt", "a");
        // The two folder paths differ only in the case of their first letter; each load must
        // return just its own folder's file.
        putFile("/file/Notes/z.txt", "z");
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        BoxFilePresenter presenter = new BoxFilePresenter(activity, new TabBoxFileFragment());

        assertEquals(List.of("a.txt"), load(presenter, "/file/notes"));
        assertEquals(List.of("z.txt"), load(presenter, "/file/Notes"));
    }

    /**
     * Loads the first page of a folder and returns the names from the first callback that adds
     * anything; an error becomes a single "error <code>" entry, which fails the caller's list
     * comparison.
     */
    private static List<String> load(BoxFilePresenter presenter, String path) throws Exception {
        List<String> names = new ArrayList<>();
        presenter.loadData(BoxFileListPresenter.PAGE_TYPE_FIRST, path, 0, new BasePresenter.LoadCallback<List<FileDetailsEntity>>() {
            @Override public void onStart() { }
            @Override public void onFinish() { }
            @Override public void onSuccess(List<FileDetailsEntity> data) { }
            @Override public void onError(int code, String msg) { names.add("error " + code); }
            @Override public void onData(List<FileDetailsEntity> data) {
                for (FileDetailsEntity f : data) names.add(f.getName());
            }
        });
        pumpUntil(() -> !names.isEmpty(), 10_000);
        return names;
    }
}
