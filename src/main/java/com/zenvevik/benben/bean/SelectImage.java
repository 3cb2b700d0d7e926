package com.zenvevik.benben.bean;

/**
 * A tile of the note's image grid: a picked image, or the add tile when isAdd is true.
 */
public class SelectImage {
    private boolean isAdd;
    private String imagePath;

    public SelectImage(boolean isAdd, String imagePath) {
        this.isAdd = isAdd;
        this.imagePath = imagePath;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public String getImagePath() {
        return imagePath;
    }
}
