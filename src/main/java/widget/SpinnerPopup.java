package widget;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.appcompat.widget.ListPopupWindow;

/**
 * A spinner's drop-down: the owning spinner (listView) and the adapter whose rows it shows.
 */
public class SpinnerPopup extends ListPopupWindow {
    public AdapterView<?> listView;
    public ListAdapter adapter;

    public SpinnerPopup(Context context) {
        super(context);
    }
}
