/*
 * Lists radios kept on the device in a ListView built in code. The adapter starts empty and is
 * filled again on each resume. A tap hands the tapped Radio to the browser screen.
 */
package com.tormevex.etool.radio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * My favourite radios, or with the argument "history" the radios listened to; a row plays.
 */
public class MyRadioFragment extends Fragment {
    private RadioAdapter<Radio> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // The adapter is kept in a field so that onResume can refill it.
        mAdapter = new RadioAdapter<Radio>(getActivity(), new ArrayList<Radio>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                RadioBrowserActivity.open(mAdapter.getItem(position), getActivity());
            }
        });
        return listView;
    }

    /** Read again on every resume: the player changes both lists. */
    @Override
    public void onResume() {
        super.onResume();
        // Clearing first stops the rows from doubling on each resume.
        mAdapter.clear();
        // Missing arguments and a missing flag both mean favourites.
        boolean history = getArguments() != null && getArguments().getBoolean("history");
        mAdapter.addAll(history ? RadioDataMan.getDataMan().listHistory() : RadioDataMan.getDataMan().listFavorRadio());
    }
}
