// Stand-in for Capacitor's PluginCall: keeps what it was resolved or rejected with.
package com.getcapacitor;

public class PluginCall {
    private JSObject resolved;
    private String rejectMessage;
    private Exception rejectException;

    public void resolve(JSObject data) { resolved = data; }

    public void reject(String message, Exception e) {
        rejectMessage = message;
        rejectException = e;
    }

    public JSObject getResolved() { return resolved; }

    public String getRejectMessage() { return rejectMessage; }

    public Exception getRejectException() { return rejectException; }
}
