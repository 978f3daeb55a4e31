/*
 * An error carrying a numeric code and a message. setError may replace both after construction,
 * and getMessage then returns the new message, not the one given to the superclass.
 */
package com.mirazo.music.player;

public class PlayerException extends Exception {

    private int errorCode;

    private String message;

    public PlayerException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
