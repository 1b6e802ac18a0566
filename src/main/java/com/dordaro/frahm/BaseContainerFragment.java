package com.dordaro.frahm;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import com.jieli.bluetoothcontrol.BluetoothControl;

/**
 * Base of the tab containers and of the mode screens they hold. A container puts its mode screen
 * into the frame of base_container_framelayout with replaceFragment.
 */
public class BaseContainerFragment extends Fragment {

    private static final String TAG = "BaseContainerFragment";
    protected BluetoothControl mBluetoothControl;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mBluetoothControl = ((MyApplication) context.getApplicationContext()).getBluetoothControl();
    }

    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.replace(R.id.container_framelayout, fragment);
        transaction.commit();
        getChildFragmentManager().executePendingTransactions();
    }

    /** The mode screen that this container holds now. */
    public BaseContainerFragment getShownFragment() {
        return (BaseContainerFragment) getChildFragmentManager().findFragmentById(R.id.container_framelayout);
    }

    /** Pops this container's back stack; false when there was nothing to pop. */
    public boolean popFragment() {
        boolean isPop = false;
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            isPop = true;
            getChildFragmentManager().popBackStack();
        }
        return isPop;
    }

    /** Called with the speaker's play info; the mode screens override it. */
    public void updatePlayingInfo(Object obj) {
    }

    /** Shows the speaker's play status; the mode screens override it. */
    public void updatePlayPauseButton(byte status) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void showToastShort(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }
}
