/*
 * Pairs a message string with its type string in one public, mutable object.
 */
package com.pelralor.jxc.events;

public class UserPushEvent {
    public String msg;
    public String type;

    public UserPushEvent(String msg, String type) {
        this.msg = msg;
        this.type = type;
    }
}
