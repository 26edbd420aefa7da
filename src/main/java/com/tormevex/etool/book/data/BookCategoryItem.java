package com.tormevex.etool.book.data;

/**
 * An entry of the category index (category = its group, title = its name, code = what the
 * category query takes) or a hot word (category = the word).
 */
public class BookCategoryItem {
    private String category;
    private String title;
    private String code;

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }
}
