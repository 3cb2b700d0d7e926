package com.zenvevik.benben.bean;

import java.util.List;

/**
 * One saved note of a section, as the history list returns it.
 */
public class NoteHistory {
    private String id;
    private String time;
    private String content;
    private String label_name;
    private List<String> image;

    public String getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getLabel_name() {
        return label_name;
    }

    public List<String> getImage() {
        return image;
    }
}
