/*
 * Holds an accessibility collection-item info as a plain Object.
 */
package app.compat;

import android.view.accessibility.AccessibilityNodeInfo;

public final class CollectionItem {
    public final Object info;

    public CollectionItem(Object obj) {
        this.info = obj;
    }

    public static CollectionItem obtainCollectionItem(int rowIndex, int rowSpan, int columnIndex, int columnSpan) {
        // The two false flags mark the cell as neither a heading nor selected.
        return new CollectionItem(AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, false, false));
    }
}
