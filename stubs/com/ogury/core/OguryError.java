// Stand-in for the Ogury consent SDK's error; it shows no consent screen.
package com.ogury.core;

public class OguryError {

    private final String message;

    public OguryError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
