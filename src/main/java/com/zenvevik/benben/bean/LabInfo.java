package com.zenvevik.benben.bean;

/**
 * A note label from the server. select is kept on the device only, for the label picked in the list.
 */
public class LabInfo {
    private String id;
    private String name;
    private String type;
    private transient boolean select;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
