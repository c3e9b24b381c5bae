package model;

/**
 * A row that shows one line of text.
 */
public class LabelItem {
    public final String label;

    public LabelItem(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
