package com.tormevex.etool.etata;

/**
 * A discovery-page tip: the text shown for one module (itemCode), and, with clickType 1, the
 * item (type, targetId) a tap on it opens.
 */
public class TataTip {
    private String itemCode;
    private String title;
    private int clickType;
    private String targetId;
    private String type;

    public String getItemCode() {
        return itemCode;
    }

    public String getTitle() {
        return title;
    }

    public int getClickType() {
        return clickType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getType() {
        return type;
    }
}
