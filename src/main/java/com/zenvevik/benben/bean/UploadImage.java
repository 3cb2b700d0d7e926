package com.zenvevik.benben.bean;

/**
 * One uploaded file; path is what the note's image field takes.
 */
public class UploadImage {
    private String path;

    public String getPath() {
        return path;
    }
}
