/*
 * Mutable holder that a screen fills step by step. The source path, name, type and size come
 * first. The upload key, result path, download address, progress and status follow as the
 * conversion moves on. Every field is plain, and no setter checks its input, so setters may be
 * called in any order.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

/** One file handed to a tool screen or a batch row, with its conversion state. */
public class FileInForBean {
    private String path;
    private String name;
    private String type;
    /**
     * size and newSize are longs, so sizes over 2 GB fit without overflow.
     */
    private long size;
    private String key;
    private String filekey;
    /**
     * Boxed Integer, so it is null until setMindex is called, and unboxing it into an int before
     * then throws NullPointerException.
     */
    private Integer mindex;
    private String newFilePath;
    /**
     * progress and status are ints, so a new object reads 0 for both until they are set.
     */
    private int progress;
    private int status;
    private String downUrl;
    private long newSize;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getFilekey() {
        return filekey;
    }

    public void setFilekey(String filekey) {
        this.filekey = filekey;
    }

    public Integer getMindex() {
        return mindex;
    }

    public void setMindex(Integer mindex) {
        this.mindex = mindex;
    }

    public String getNewFilePath() {
        return newFilePath;
    }

    public void setNewFilePath(String newFilePath) {
        this.newFilePath = newFilePath;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public void setNewSize(long newSize) {
        this.newSize = newSize;
    }
}
