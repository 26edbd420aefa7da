/*
 * Holds one place in a book: the chapter index, the page within that chapter and the scroll
 * offset, with the label shown in the drawer and the drawer's highlight flag. All fields are plain
 * and mutable; nothing here checks their ranges.
 */
package com.tormevex.etool.book.nbook;

/** A bookmark: chapter index, page and offset in it, its label, and whether the drawer highlights it. */
public class BookMark {
    private int index;
    private int page;
    private double offset;
    private String label;
    private boolean selected;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public double getOffset() {
        return offset;
    }

    public void setOffset(double offset) {
        this.offset = offset;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
