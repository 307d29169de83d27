/*
 * An immutable pair of a text and a code; both fields are final and set only by the constructor.
 */
package com.fenlavia.adsload.model;

/**
 * Posted on the EventBus when an ad is clicked, e.g. new MessageEvent("Click", 1).
 */
public class MessageEvent {
    public final String message;
    public final int code;

    public MessageEvent(String message, int code) {
        this.message = message;
        this.code = code;
    }
}
