// Stand-in for Capacitor's Plugin base class: carries the Bridge it is given.
package com.getcapacitor;

public class Plugin {
    private Bridge bridge;

    public void setBridge(Bridge bridge) { this.bridge = bridge; }

    public Bridge getBridge() { return bridge; }
}
