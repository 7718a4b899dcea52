package com.selvilio.todaysracing.util;

/**
 * A row of the Entries Plus or media section of a race: title and icon resource.
 */
public class EntriPlus {

    private String title;
    private int icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
