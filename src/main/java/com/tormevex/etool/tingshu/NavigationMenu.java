package com.tormevex.etool.tingshu;

import com.google.gson.annotations.Expose;

/**
 * A listening category of the discovery tab: its name and the code its page loads by.
 */
public class NavigationMenu {
    @Expose
    private String category;
    @Expose
    private String code;

    /** Set on the category whose page is shown; the navigation grid highlights it. */
    public boolean isSelected;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
