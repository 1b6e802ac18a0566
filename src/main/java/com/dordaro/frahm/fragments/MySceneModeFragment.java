package com.dordaro.frahm.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordaro.frahm.BaseContainerFragment;
import com.dordaro.frahm.R;
import com.jieli.bluetoothcontrol.BluetoothControl;

/**
 * The scene mode page of the light mode screen: shows the light state the speaker reports.
 */
public class MySceneModeFragment extends BaseContainerFragment {
    private static final String TAG = "MySceneModeFragment";
    private Context mContext;
    private TextView mSceneStateText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.my_scene_mode_fragment, container, false);
        Log.d(TAG, "onCreateView");
        mSceneStateText = (TextView) convertView.findViewById(R.id.scene_mode_state);
        if (mContext == null) {
            mContext = getActivity();
        }
        showLightState();
        return convertView;
    }

    /**
     * Keeps the context and the control; the state is shown now if the page has a view, otherwise
     * once it has one.
     */
    public void updateUI(Context context, BluetoothControl bluetoothControl) {
        mContext = context;
        mBluetoothControl = bluetoothControl;
        showLightState();
    }

    private void showLightState() {
        if (mSceneStateText != null) {
            mSceneStateText.setText(mContext.getString(R.string.light_state,
                    mBluetoothControl.getCurrentLightState() & 0xFF));
        }
    }
}
