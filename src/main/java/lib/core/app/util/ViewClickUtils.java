package lib.core.app.util;

import android.view.View;
import android.widget.TextView;

import com.calvatix.sharebox.util.BoxFolderUtil;
import com.calvatix.sharebox.util.DeviceUtil;

import io.reactivex.functions.Consumer;
import kotlin.Unit;

/**
 * Throttled click binding for the file and media screens (first click per second only), plus two
 * small view texts.
 */
public class ViewClickUtils {

    private ViewClickUtils() {
    }

    public static void onClick(View view, Consumer<? super Unit> consumer) {
        DeviceUtil.setThrottledClickListener(view, consumer);
    }

    public static void setOnClick(View view, Consumer<? super Unit> consumer) {
        onClick(view, consumer);
    }

    public static void setClickListener(View view, Consumer<? super Unit> consumer) {
        onClick(view, consumer);
    }

    public static void setOnClickListener(View view, Consumer<? super Unit> consumer) {
        onClick(view, consumer);
    }

    /** The height the view wants (measured unconstrained): the scroll offset past which it is hidden. */
    public static int getViewOffset(TextView view) {
        return DeviceUtil.getMeasuredHeightOf(view);
    }

    /** The last segment of a path ("/file/a/b.jpg" gives "b.jpg"); a plain name stays as it is. */
    public static String getDisplayName(String name) {
        return BoxFolderUtil.getDisplayName(name);
    }
}
