/*
 * Lists the "fm" category whenever no "code" argument is given.
 */
package com.tormevex.etool.listen;

/** The listening-explained ("fm") articles. */
public class ListenFmCategoryFragment extends NewListenCategoryFragment {

    @Override
    String getCode() {
        return "fm";
    }
}
