package com.calmevan.daosheng.model.domain;

/**
 * 聊天联系人实体类
 */
public class User {

    /**
     * 聊天账号的用户名
     */
    public String username;
    /**
     * 聊天界面显示的昵称
     */
    public String nick;
}
