package widget;

/**
 * Told when a value or a state changes.
 */
public interface ChangeListener {
    void onValueChanged(int value);

    void onStateChanged(int state);
}
