package com.tormevex.etool.etata;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of an index page: its label, its code (the category its articles come from) and
 * its articles.
 */
public class TataActicleMenu {
    private String label;
    private String code;
    private List<TataActicle> acticles = new ArrayList<TataActicle>();

    public String getLabel() {
        return label;
    }

    public String getCode() {
        return code;
    }

    public List<TataActicle> getActicles() {
        return acticles;
    }
}
