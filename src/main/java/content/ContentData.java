package content;

import android.content.ClipData;
import android.view.ContentInfo;

/**
 * What a ContentInfoCompat-style wrapper (app.browser.TaggedWrapper type 11) answers about the
 * content it wraps: the clip, where it came from, and the platform ContentInfo itself.
 */
public interface ContentData {
    ClipData getClip();

    int getSource();

    ContentInfo getContentInfo();
}
