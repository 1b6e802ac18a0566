/*
 * A container screen for the phone-music mode. Its own view is a bare frame layout. On the first
 * activity creation it builds a SubPhoneMusicFragment, records it in the application as the
 * current fragment, and places it in the container through replaceFragment. When the view is
 * created again, it only records the screen returned by getShownFragment.
 */
package com.dordaro.frahm.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dordaro.frahm.BaseContainerFragment;
import com.dordaro.frahm.MyApplication;
import com.dordaro.frahm.R;
import com.dordaro.frahm.subfragments.SubPhoneMusicFragment;

public class PhoneMusicFragment extends BaseContainerFragment {
	@SuppressWarnings("unused")
	private static final String TAG = "PhoneMusicFragment";
	/**
	 * Set before initView runs, so this instance builds its sub screen only once; the flag is not
	 * stored in the bundle.
	 */
	private boolean IsViewInited;
	private Button btn_explorer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the container's layout params are not applied to the root.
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
		BaseContainerFragment mActivityFragment = new SubPhoneMusicFragment();
		MyApplication mApplication = (MyApplication) getActivity().getApplication();
		// The application learns of the new screen before replaceFragment adds it.
		mApplication.setCurrentActivityFragment(mActivityFragment);
		replaceFragment(mActivityFragment, false);
	}	
}
