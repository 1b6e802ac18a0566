/*
 * A container screen for the Bluetooth mode. Its own view is a bare frame layout. On the first
 * activity creation it builds a SubBluetoothFragment, records it in the application as the current
 * fragment, and puts it into the container through replaceFragment. Later creations only record
 * whatever getShownFragment returns.
 */
package com.dordaro.frahm.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordaro.frahm.BaseContainerFragment;
import com.dordaro.frahm.MyApplication;
import com.dordaro.frahm.R;
import com.dordaro.frahm.subfragments.SubBluetoothFragment;

public class BluetoothFragment extends BaseContainerFragment {
	@SuppressWarnings("unused")
	private static final String TAG = "BluetoothFragment";
	/**
	 * Set before initView runs, so one instance builds its sub screen only once; the flag is not
	 * saved in the bundle.
	 */
	private boolean IsViewInited;	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent, so the container's layout params are not applied
		// to its root.
		return inflater.inflate(R.layout.base_container_framelayout, null);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The mode screen is built on the first call only; when the view comes back, the screen
		// that the child fragment manager kept is registered again.
		if (!IsViewInited) {
			IsViewInited = true;
			initView();
		} else {
			((MyApplication) getActivity().getApplication()).setCurrentActivityFragment(getShownFragment());
		}
	}
	private void initView() {
		BaseContainerFragment mActivityFragment = new SubBluetoothFragment();
		MyApplication mApplication = (MyApplication) getActivity()
				.getApplication();
		// The application is told about the new screen before replaceFragment adds it.
		mApplication.setCurrentActivityFragment(mActivityFragment);
		replaceFragment(mActivityFragment, false);
	}
}
