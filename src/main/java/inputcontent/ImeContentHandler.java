/*
 * Serves three roles, each using target differently. As the handler for ContentInputConnection,
 * target is a View that receives content committed by an input method. As an item click listener,
 * kind chooses between a search suggestion and a bookmark. As a LiveData observer, target is a
 * WebFragment whose tab counter it updates.
 */
package inputcontent;

import androidx.lifecycle.Observer;

public final class ImeContentHandler implements app.adapter.OnItemClickListener, Observer {
    public final int kind;
    public final java.lang.Object target;

    public ImeContentHandler(int kind, java.lang.Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Returns true only when ViewCompat.performReceiveContent returns null for the built payload.
     */
    public final boolean commitContent(app.browser.TaggedWrapper taggedWrapper, int flags, android.os.Bundle bundle) {
        // The target must be a View here, because the content is delivered to it through
        // ViewCompat.
        android.view.View view = (android.view.View) this.target;
        // The IME grants read permission on the content URI
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1 && (flags & androidx.core.view.inputmethod.InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                ((inputcontent.InputContentSource) taggedWrapper.target).requestPermission();
            } catch (java.lang.Exception e) {
                android.util.Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                // Returning false leaves ContentInputConnection to forward the content to the
                // wrapped connection.
                return false;
            }
            android.view.inputmethod.InputContentInfo inputContentInfo = (android.view.inputmethod.InputContentInfo) ((inputcontent.InputContentSource) taggedWrapper.target).getInfo();
            if (bundle == null) {
                bundle = new android.os.Bundle();
            } else {
                // The caller's bundle is copied before the info is added, so the bundle passed in
                // is not modified.
                bundle = new android.os.Bundle(bundle);
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo);
        }
        // The clip holds one item, the content URI, described by the input method's
        // ClipDescription.
        android.content.ClipData clipData = new android.content.ClipData(((inputcontent.InputContentSource) taggedWrapper.target).getDescription(), new android.content.ClipData.Item(((inputcontent.InputContentSource) taggedWrapper.target).getContentUri()));
        // The builder gets the clip and the value 2; it picks its implementation by API level.
        androidx.core.view.ContentInfoCompat.Builder builder = new androidx.core.view.ContentInfoCompat.Builder(clipData, 2);
        builder.setLinkUri(((inputcontent.InputContentSource) taggedWrapper.target).getLinkUri());
        builder.setExtras(bundle);
        return androidx.core.view.ViewCompat.performReceiveContent(view, builder.build()) == null;
    }

    @java.lang.Override
    public final void onItemClick(android.view.View view, java.lang.Object item, int position) {
        java.lang.Object owner = this.target;
        // kind 1 expects a SearchFragment target and LabelItem items. Any other kind
        // expects a Context target and BookmarkRecord items.
        switch (this.kind) {
            case 1:
                app.browser.web.SearchFragment searchFragment = (app.browser.web.SearchFragment) owner;
                model.LabelItem suggestion = (model.LabelItem) item;
                searchFragment.binding.searchInput.setText(suggestion.label);
                searchFragment.submitSearch();
                return;
            default:
                android.content.Context context = (android.content.Context) owner;
                model.BookmarkRecord bookmark = (model.BookmarkRecord) item;
                util.AppUtils.openBookmark(context, bookmark.url);
                return;
        }
    }

    @java.lang.Override
    public final void onChanged(java.lang.Object value) {
        // The observed value must be a List of tabs; its size is shown as text, for example a list
        // of 3 tabs shows "3".
        app.browser.web.WebFragment webFragment = (app.browser.web.WebFragment) target;
        java.util.List list = (java.util.List) value;
        databinding.WebFragmentBinding webBinding = webFragment.binding;
        webBinding.tabCount.setText(java.lang.String.valueOf(list.size()));
    }
}
