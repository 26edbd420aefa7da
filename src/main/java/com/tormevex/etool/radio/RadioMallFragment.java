package com.tormevex.etool.radio;

/**
 * The radio mall is the grid of radio categories; a category lists its radios.
 */
public class RadioMallFragment extends RadioCategoryFragment {
}
