/*
 * Carries one message string, set only through its constructor.
 */
package com.daldavio.sweepin.util;

public class ProvidersMessage {
    private String message;

    public String getMessage() {
        return message;
    }

    public ProvidersMessage(String message) {
        this.message = message;
    }
}
