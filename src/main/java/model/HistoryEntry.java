package model;

/**
 * One row of the history table. favicon holds the encoded icon bytes, or null when the page gave
 * none.
 */
public class HistoryEntry {
    public long id;
    public String url;
    public String title;
    public long timestamp;
    public byte[] favicon;

    public HistoryEntry() {
    }
}
