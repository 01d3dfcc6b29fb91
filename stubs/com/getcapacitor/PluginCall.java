/*
 * Stand-in for Capacitor's PluginCall: one call from the page, keeping what it was resolved or
 * rejected with so that the caller can read it.
 */
package com.getcapacitor;

public class PluginCall {
    private JSObject resolved;
    private String rejected;

    public void resolve(JSObject data) {
        resolved = data;
    }

    public void reject(String message) {
        rejected = message;
    }

    public void reject(String message, Exception error) {
        rejected = message;
    }

    public JSObject getResolved() {
        return resolved;
    }

    public String getRejected() {
        return rejected;
    }
}
