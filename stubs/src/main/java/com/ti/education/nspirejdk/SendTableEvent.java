/*
 * Stand-in for the polling host's API (the host program cannot be had): written from the plug-in's callers only.
 */
package com.ti.education.nspirejdk;

/** A table a view hands to the host's document: one comma-joined text per column, then the column names. */
public class SendTableEvent {

    private final String[] data;
    private final boolean toNewDocument;
    private final int columnCount;

    public SendTableEvent(String[] data, boolean toNewDocument, int columnCount) {
        this.data = data;
        this.toNewDocument = toNewDocument;
        this.columnCount = columnCount;
    }

    public boolean isToNewDocument() {
        return toNewDocument;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(toNewDocument ? "new document" : "open document");
        String[] names = data[columnCount].split(",", -1);
        for (int i = 0; i < columnCount; i++) {
            sb.append("\n").append(i < names.length ? names[i] : "").append(": ").append(data[i]);
        }
        return sb.toString();
    }
}
