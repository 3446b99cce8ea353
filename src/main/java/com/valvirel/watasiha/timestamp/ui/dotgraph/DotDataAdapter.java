/*
 * RecyclerView adapter that turns each DotData into a DotWithText row. Rows are built in code at
 * full width. Binding copies positions, colours and text onto the row, and a null list is treated
 * as empty.
 */
package com.valvirel.watasiha.timestamp.ui.dotgraph;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class DotDataAdapter extends RecyclerView.Adapter<DotDataAdapter.MyViewHolder> {

    static public class MyViewHolder extends RecyclerView.ViewHolder {
        public DotWithText dotWithText;
        public MyViewHolder(DotWithText v) {
            super(v);
            dotWithText = v;
        }
    }

    private List<DotData> dotDataList;

    public DotDataAdapter(List<DotData> dataSet) {
        dotDataList = dataSet;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DotWithText view = new DotWithText(parent.getContext());
        view.setPadding(0,0,0,0);
        MyViewHolder holder = new MyViewHolder(view);

        view.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Matches getItemCount, which reports 0 items for a null list.
        if (dotDataList == null) return;
        DotData data = dotDataList.get(position);
        holder.dotWithText.setPositions(data.getPositions());
        holder.dotWithText.setTextColor(data.getTextColor());
        holder.dotWithText.setBgColor(data.getBgColor());
        // setText must come after setPositions, because DotWithText appends the dot count taken
        // from the positions just set.
        holder.dotWithText.setText(data.getText());
    }

    @Override
    public int getItemCount() {
        if (dotDataList == null) return 0;
        return dotDataList.size();
    }

    public void setDotDataList(List<DotData> dotDataList) {
        this.dotDataList = dotDataList;
        // notifyDataSetChanged rebinds every row, because the old and new lists are not compared.
        this.notifyDataSetChanged();
    }
}
