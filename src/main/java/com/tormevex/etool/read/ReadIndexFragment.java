package com.tormevex.etool.read;

/** The bilingual reading articles, listed as ReadIndexListFragment lists all of them. */
public class ReadIndexFragment extends ReadIndexListFragment {

    public ReadIndexFragment() {
        type = "bilingual";
    }
}
