/*
 * Carries the notification's title and content; the fields are filled by reflection and only read
 * here.
 */
package com.valsaro.push.model;

/**
 * A push message's "extra" object, as Gson maps it: what the notification shows.
 */
public class PushMessageData {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
