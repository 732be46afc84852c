package com.teltezo.viewdeletedmessages;

/**
 * A file of the "Whats Deleted" folder as the Media page lists it. The date-time is the file's
 * last-modified time in epoch milliseconds, as text.
 */
public class MediaClass {
    private String filePath;
    private String fName;
    /**
     * These are epoch milliseconds held as text. Parse them to a long before ordering, because as
     * strings, numbers of different lengths do not sort by value.
     */
    private String dateTime;
    private String size;
    private String type;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getfName() {
        return fName;
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
