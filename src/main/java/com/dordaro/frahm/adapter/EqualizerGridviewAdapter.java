package com.dordaro.frahm.adapter;
// SKELETON: placeholder so the tree compiles; its owner replaces this file.
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import java.util.ArrayList;
public class EqualizerGridviewAdapter extends BaseAdapter {
    public EqualizerGridviewAdapter(Context context, ArrayList<String> names, ArrayList<Integer> icons, int currentEQ) { }
    public void setCurrentEQ(int currentEQ) { }
    public int getCount() { return 0; }
    public Object getItem(int position) { return null; }
    public long getItemId(int position) { return position; }
    public View getView(int position, View convertView, ViewGroup parent) { return null; }
}
