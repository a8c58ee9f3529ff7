/*
 * Binds three parallel string lists to grid rows, one row per position, inflating a fresh row
 * layout on each call rather than reusing convertView. A count of "0" hides the count view, so
 * only nonzero counts appear.
 */
package com.valdenia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomAdapter extends BaseAdapter{
    ArrayList<String>Name_=new ArrayList<>();
    ArrayList<String>NumNoti_=new ArrayList<>();
    ArrayList<String>Date_=new ArrayList<>();
    Context context;
    /**
     * The lists are kept by reference, so a caller that clears or refills them changes what the
     * adapter shows on the next refresh.
     */
    public CustomAdapter(
            Context context,
            ArrayList<String>Name,
            ArrayList<String>NumNoti,
            ArrayList<String>Date ) {
        Name_=Name;
        NumNoti_=NumNoti;
        Date_=Date;
        this.context=context;
    }

    @Override
    public int getCount() {return NumNoti_.size();}

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View V=inflater.inflate(R.layout.customadapter,null);
        TextView Name=V.findViewById(R.id.RequestNumber);
        TextView NumNoti=V.findViewById(R.id.AlertNumber);
        TextView Date=V.findViewById(R.id.WhatHappen);
        Name.setText(Name_.get(position));
        Date.setText(Date_.get(position));
        if(NumNoti_.get(position).equals("0"))
            NumNoti.setVisibility(View.GONE);
        else {
            NumNoti.setVisibility(View.VISIBLE);
            NumNoti.setText(NumNoti_.get(position));
        }
        return V;
    }
}
