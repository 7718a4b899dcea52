package com.selvilio.todaysracing.util;

/**
 * A row of the slide menu: title, icon, and the icon shown while the row is selected.
 */
public class SlideMenuItem {

    private String title;
    private int icon;
    private int activeIcon;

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

    public int getActiveIcon() {
        return activeIcon;
    }

    public void setActiveIcon(int activeIcon) {
        this.activeIcon = activeIcon;
    }
}
