/*
 * Shows a two-page tab screen and sends a control command through the inherited mBluetoothControl
 * each time the selected page changes. onActivityCreated builds the top bar, fills the shared
 * fragments list from fragmentsClass, then binds a ViewPager through the inner PagerAdapter and
 * attaches the SlidingTabLayout to it. The adapter reads the outer fragments list and the
 * tabMsgsStr titles, so both must be filled before the pager and tab strip ask for pages. onResume
 * routes mBluetoothControl's messages to mHandler.
 */
package com.dordaro.frahm.subfragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dordaro.frahm.BaseContainerFragment;
import com.dordaro.frahm.InformationActivity;
import com.dordaro.frahm.R;
import com.dordaro.frahm.fragments.MyLightControlFragment;
import com.dordaro.frahm.fragments.MySceneModeFragment;
import com.dordaro.frahm.lib.SlidingTabLayout;
import com.dordaro.frahm.lib.Topbar;

import java.util.ArrayList;
import java.util.List;

public class SubLightControlFragment extends BaseContainerFragment {
    private static final String TAG = "SubLightFragment";
    private View convertView;
    private Context mContext;

    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    private String[] tabMsgsStr = null;
    private List<BaseContainerFragment> fragments = new ArrayList<BaseContainerFragment>();
    private Class[] fragmentsClass = {MyLightControlFragment.class,MySceneModeFragment.class};
    public SubLightControlFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        convertView = inflater.inflate(R.layout.light_control_mode_fragment, container, false);
        Log.d(TAG,  "onCreateView");
        // A long toast with the lights_not_supported text appears every time this view is
        // inflated.
        Toast.makeText(convertView.getContext(), R.string.lights_not_supported, Toast.LENGTH_LONG).show();
        return convertView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mContext is taken here because mHandler needs it to send broadcasts; it stays null until
        // this callback has run.
        mContext = getActivity();
        initTopBar();
        // initPageView must run before initTabHost so the fragments list already holds both pages
        // when the adapter is set on the pager.
        initPageView();
        initTabHost();
    }

    public void initTopBar() {
        Topbar mTopbar = (Topbar) convertView.findViewById(R.id.top_bar);
        mTopbar.setLeftVisible(false);
        mTopbar.setTitle(R.string.light_title);
        mTopbar.setRightVisible(true);
        mTopbar.setRightIcon(R.drawable.ic_info);
        mTopbar.setOnRightClickListener(new Topbar.OnRightClickListener() {
            @Override
            public void onClick(View v) {
              startActivity(new Intent(getActivity(), InformationActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set again on each resume, so while this fragment is in front its messages
        // come to mHandler here.
        mBluetoothControl.setMsgHandler(mHandler);
    }
    public void initTabHost() {
        mSlidingTabLayout=(SlidingTabLayout)convertView.findViewById(R.id.tabs);

        // Set distribute tabs evenly
        mSlidingTabLayout.setDistributeEvenly(true);
        // Set the custom tab color strip
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor( R.color.green ));
        mViewPager = (ViewPager) convertView.findViewById(R.id.pager);
        mAdapter = new PagerAdapter(getChildFragmentManager(),fragments);

        mViewPager.setAdapter(mAdapter);
        // The titles array must have at least one entry per page (two here), or getPageTitle
        // throws an ArrayIndexOutOfBoundsException when the tab strip asks for a title.
        tabMsgsStr = getResources().getStringArray(R.array.xmly_class);
        mSlidingTabLayout.setViewPager(mViewPager);
        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                Log.e("Nike","position:"+position);
                // Send a sync command to the device on every page change
                byte[] param = new byte[1];
                param[0] = 0;
                // One parameter byte of 0 is sent with the three fixed short arguments on each
                // page change, whichever page is chosen.
                mBluetoothControl.tryToSendControlCmd(
                        (short) 1,
                        (short) 3,
                        (short) 3, param);
                switch (position){
                    case 0:
                        break;
                    case 1:
                        // updateUI is called on a new MySceneModeFragment built here, not on the
                        // instance the pager holds in fragments.
                        MySceneModeFragment mySceneModeFragment = new MySceneModeFragment();
                        mySceneModeFragment.updateUI(mContext,mBluetoothControl);
                        break;

                }


            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
    private void initPageView(){

        // A null or empty class array gives a count of 0, so the loop below adds nothing and the
        // pager shows no pages.
        int classNum=0;
        if(fragmentsClass==null||fragmentsClass.length==0){
            classNum=0;
        }else{
            classNum=fragmentsClass.length;
        }
        if((fragments!=null)&&(fragments.size()>0)){
            // Clearing first keeps the list from growing by two more pages if onActivityCreated
            // runs again for the same instance.
            fragments.clear();
        }
        for(int i=0;i<classNum;i++){
            if(i<=fragmentsClass.length){
                // Classes are matched by simple name, and any other name adds nothing; with the
                // array shown, fragments ends as [MyLightControlFragment, MySceneModeFragment],
                // which become pages 0 and 1.
                if(fragmentsClass[i].getSimpleName().equals("MyLightControlFragment")){
                    fragments.add(new MyLightControlFragment());

                }else if(fragmentsClass[i].getSimpleName().equals("MySceneModeFragment")){
                    fragments.add(new MySceneModeFragment());
                }
            }

        }

    }


    //分页切换的PagerAdapter
    class PagerAdapter extends FragmentStatePagerAdapter {
        private List<BaseContainerFragment> fragments=null;

        public PagerAdapter(FragmentManager fm,List<BaseContainerFragment> fragmentslist) {
            super(fm);
            // The field refers to the caller's list itself, so the adapter sees later changes made
            // through the outer fragments field.
            this.fragments=fragmentslist;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance already stored in the list rather than building a new one.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the outer tabMsgsStr by page index.
            return tabMsgsStr[position];
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return fragments==null?0:fragments.size();
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only code 12321 is acted on, by broadcasting a fixed action through mContext; every
            // message then goes on to the default handling.
            switch (msg.what) {
                // Device media not ready
                case 12321:
                    Intent intent = new Intent( "com.jieli.phone.music.device.media.no.ready" );
                    mContext.sendBroadcast( intent );
                    break;
            }

            super.handleMessage(msg);
        }
    };

}
