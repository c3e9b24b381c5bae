package app.cursor;

import android.database.Cursor;

/**
 * What CursorFilter needs from its adapter.
 */
public interface CursorProvider {
    String convertToString(Cursor cursor);

    void changeCursor(Cursor cursor);
}
