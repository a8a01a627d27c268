package com.app.bookstore.bean;

/**
 * The guest account the server hands out (TOURIST's "u"); saved as "userinfo" after logout.
 */
public class TourIstBean {

    private String userId;
    private String nickname;

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }
}
