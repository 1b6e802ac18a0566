/*
 * Inflates the light control page and writes the light state into it once, when the view is made;
 * nothing in this class refreshes the text afterwards.
 */
package com.dordaro.frahm.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordaro.frahm.BaseContainerFragment;
import com.dordaro.frahm.R;

/**
 * The light control page of the light mode screen: shows the light state the speaker reports.
 */
public class MyLightControlFragment extends BaseContainerFragment {
    private static final String TAG = "MyLightControlFragment";
    private TextView mLightStateText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.my_light_control_fragment, container, false);
        Log.d(TAG, "onCreateView");
        mLightStateText = (TextView) convertView.findViewById(R.id.light_control_state);
        // & 0xFF keeps the low 8 bits as 0..255, e.g. -1 shows as 255; mBluetoothControl was set
        // in onAttach, which runs before onCreateView.
        mLightStateText.setText(getString(R.string.light_state,
                mBluetoothControl.getCurrentLightState() & 0xFF));
        return convertView;
    }
}
