/*
 * Wraps an InputConnection so that content an input method commits goes to an ImeContentHandler
 * first. On API 25 and above, a non-null InputContentInfo is wrapped in an InputContentInfoWrapper
 * inside a TaggedWrapper for the handler. If the handler returns true, the call ends there;
 * otherwise the original info goes to the wrapped connection.
 */
package inputcontent;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import app.browser.TaggedWrapper;

/**
 * InputConnectionWrapper that offers committed content to the handler before the wrapped connection.
 */
public final class ContentInputConnection extends InputConnectionWrapper {

    public final ImeContentHandler handler;

    public ContentInputConnection(InputConnection inputConnection, ImeContentHandler imeContentHandler) {
        // With mutable set to false, the wrapped connection cannot be replaced later through
        // setTarget.
        super(inputConnection, /*mutable=*/false);
        handler = imeContentHandler;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags,
            Bundle opts) {
        TaggedWrapper taggedWrapper = null;
        if (inputContentInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            InputContentInfoWrapper inputContentInfoWrapper = new InputContentInfoWrapper(
                    inputContentInfo);
            // Below API 25, or when the info is null, taggedWrapper stays null and the handler
            // receives null.
            taggedWrapper = new TaggedWrapper(15, inputContentInfoWrapper);
        }
        if (handler.commitContent(taggedWrapper, flags, opts)) {
            return true;
        }
        return super.commitContent(inputContentInfo, flags, opts);
    }
}
