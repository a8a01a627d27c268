/*
 * Mutable user record holding an id, nickname, phone and an integer gender. Every field has both a
 * getter and a setter, and this class does not check any gender value it is given.
 */
package com.app.bookstore.bean;

/**
 * The signed-in user (or guest); the server's "u" object and the saved "userinfo".
 */
public class UserBean {

    private String userId;
    private String nickname;
    private String phone;
    private int gender;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
