/*
 * Holds one message entry with its guid, a like flag, message text, nickname and guid_user, each
 * behind plain accessors.
 */
package com.business.bean;

/**
 * 留言实体类
 *
 */

public class MessageBean {
    private String guid;
    /**
     * A primitive, so it reads false until setDianzan(true) is called; its getter is isDianzan,
     * which gives the bean property dianzan.
     */
    private boolean dianzan;//是否点赞
    private String pinglun;//评论信息
    private String nickname;//用户昵称
    private String guid_user;//用户索引

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isDianzan() {
        return dianzan;
    }

    public void setDianzan(boolean dianzan) {
        this.dianzan = dianzan;
    }

    public String getPinglun() {
        return pinglun;
    }

    public void setPinglun(String pinglun) {
        this.pinglun = pinglun;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGuid_user() {
        return guid_user;
    }

    public void setGuid_user(String guid_user) {
        this.guid_user = guid_user;
    }
}
