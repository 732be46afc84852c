package com.teltezo.viewdeletedmessages;

/**
 * A name, message and time from the singlechat table, as DBHelper.names lists them.
 */
public class testinfClass {
    private String name;
    private String message;
    private String time;

    /**
     * There are no getters. DBHelperTest only counts these objects.
     */
    public testinfClass(String name, String message, String time) {
        this.name = name;
        this.message = message;
        this.time = time;
    }
}
