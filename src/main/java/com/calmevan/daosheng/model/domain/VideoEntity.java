/*
 * Public-field holder for one video's id, title, file path, size and duration.
 */
package com.calmevan.daosheng.model.domain;

/**
 * 视频实体类
 */
public class VideoEntity {

    public int ID;
    public String title;
    public String filePath;
    public int size;
    public int duration;
}
