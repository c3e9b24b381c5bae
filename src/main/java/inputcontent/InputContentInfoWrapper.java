/*
 * Adapts the platform InputContentInfo, available from API 25, to InputContentSource. Every method
 * delegates to the one wrapped object. The first constructor builds that object from URIs and a
 * description, and the second casts an existing one.
 */
package inputcontent;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoWrapper implements InputContentSource {

    public final InputContentInfo info;

    public InputContentInfoWrapper(Uri contentUri, ClipDescription description,
            Uri linkUri) {
        info = new InputContentInfo(contentUri, description, linkUri);
    }

    public InputContentInfoWrapper(Object inputContentInfo) {
        // A non-InputContentInfo argument causes a ClassCastException here.
        info = (InputContentInfo) inputContentInfo;
    }

    @Override
    public final ClipDescription getDescription() {
        return info.getDescription();
    }

    @Override
    public final Uri getContentUri() {
        return info.getContentUri();
    }

    @Override
    public final void requestPermission() {
        info.requestPermission();
    }

    @Override
    public final Uri getLinkUri() {
        return info.getLinkUri();
    }

    @Override
    public final Object getInfo() {
        return info;
    }
}
