package model;

/**
 * One row of the bookmarks table. favicon holds the encoded icon bytes, or null when the page gave
 * none.
 */
public class BookmarkRecord {
    public long id;
    public String title;
    public String url;
    public long timestamp;
    public byte[] favicon;

    public BookmarkRecord() {
    }
}
