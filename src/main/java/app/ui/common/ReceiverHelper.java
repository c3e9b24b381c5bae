package app.ui.common;

import android.content.ClipDescription;
import android.net.Uri;

import holder.ContextHolder;
import inputcontent.InputContentSource;

/**
 * Holds the content of an input commit below API 25, where there is no platform object; also the
 * host of a ReceiverBinding made from a ContextHolder.
 */
public final class ReceiverHelper implements InputContentSource {
    public Uri contentUri;
    public ClipDescription description;
    public Uri linkUri;
    public ContextHolder holder;

    public ReceiverHelper(Uri contentUri, ClipDescription description, Uri linkUri) {
        this.contentUri = contentUri;
        this.description = description;
        this.linkUri = linkUri;
    }

    public ReceiverHelper(ContextHolder holder) {
        this.holder = holder;
    }

    @Override
    public final Object getInfo() {
        return null;
    }

    @Override
    public final Uri getContentUri() {
        return contentUri;
    }

    @Override
    public final ClipDescription getDescription() {
        return description;
    }

    @Override
    public final Uri getLinkUri() {
        return linkUri;
    }

    @Override
    public final void requestPermission() {
    }
}
