/*
 * Dispatches list item clicks by type. Type 0 forwards the clicked position to a dialog's click
 * listener and dismisses the dialog unless the params ask to keep it open. Other types select the
 * item in a SpinnerPopup, forward the click to that list's own listener, and close the popup.
 */
package app.ui.common;

import android.view.View;
import android.widget.AdapterView;

import widget.SpinnerPopup;

// 列表项点击监听：基于 type 分发
public final class ItemClickHandler implements AdapterView.OnItemClickListener {
    public final int type;
    public final Object owner;
    public final Object data;

    public ItemClickHandler(Object owner, int type, Object data) {
        this.type = type; this.owner = owner; this.data = data;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (type) {
            case 0: {
                DialogParams P = (DialogParams) owner;
                // The position is passed as the item index, with the controller's dialog as the
                // DialogInterface.
                P.onClickListener.onClick(((AlertDialogController) data).dialog, position);
                if (!P.keepOpenOnClick) { ((AlertDialogController) data).dialog.dismiss(); }
                return;
            }
            default: {
                SpinnerPopup p = (SpinnerPopup) owner;
                p.listView.setSelection(position);
                AdapterView<?> atvParent = p.listView;
                if (atvParent.getOnItemClickListener() != null) {
                    // The forwarded click carries the adapter's id for that position. The popup is
                    // dismissed whether or not a listener is set.
                    atvParent.performItemClick(view, position, p.adapter.getItemId(position));
                }
                ((SpinnerPopup) owner).dismiss();
                return;
            }
        }
    }
}
