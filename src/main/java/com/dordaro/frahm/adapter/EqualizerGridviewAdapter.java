/*
 * Adapter for the equalizer style grid, built from two parallel lists: names and icon resource
 * ids, where entry i of each makes cell i. getCount uses the names list, so the icons list must
 * hold at least as many entries. getView reuses cells through a ViewHolder tag and colours the
 * name of the cell whose position equals mCurrentEQ. setCurrentEQ only stores the index, so the
 * grid shows it only after notifyDataSetChanged or another layout pass.
 */
package com.dordaro.frahm.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordaro.frahm.R;

import java.util.ArrayList;

/**
 * The equalizer's style grid: one cell per style with its icon and name. The cell at the current
 * position is marked as selected; -1 marks none.
 */
public class EqualizerGridviewAdapter extends BaseAdapter {
    private static final String TAG = "EqualizerGridviewAdapter";
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<String> mNames;
    private ArrayList<Integer> mIcons;
    /**
     * Index of the highlighted style; -1, or any index outside the lists, highlights no cell.
     */
    private int mCurrentEQ;

    public EqualizerGridviewAdapter(Context context, ArrayList<String> names, ArrayList<Integer> icons, int currentEQ) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mNames = names;
        mIcons = icons;
        mCurrentEQ = currentEQ;
    }

    public void setCurrentEQ(int currentEQ) {
        Log.d(TAG, "setCurrentEQ:" + currentEQ);
        mCurrentEQ = currentEQ;
    }

    @Override
    public int getCount() {
        return mNames.size();
    }

    @Override
    public Object getItem(int position) {
        return mNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled cell is available, so one is inflated and its two
        // child views are cached in its tag for later calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.equalizer_grid_item, parent, false);
            holder = new ViewHolder();
            holder.mIcon = (ImageView) convertView.findViewById(R.id.eq_item_icon);
            holder.mName = (TextView) convertView.findViewById(R.id.eq_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // mIcons holds drawable resource ids, so setImageResource takes each one directly.
        holder.mIcon.setImageResource(mIcons.get(position));
        holder.mName.setText(mNames.get(position));
        // Both cases set the colour, because convertView may be a recycled cell that was marked.
        holder.mName.setTextColor(mContext.getResources().getColor(
                position == mCurrentEQ ? R.color.selected_blue : R.color.text_white));
        return convertView;
    }

    private static final class ViewHolder {
        ImageView mIcon;
        TextView mName;
    }
}
