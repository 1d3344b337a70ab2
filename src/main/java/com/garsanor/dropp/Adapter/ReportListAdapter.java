/*
 * Supplies a list with one single-choice row per report reason. setSelectedIndex stores the chosen
 * position and redraws the list, and getView checks only the row whose position equals it, so with
 * the starting value -1 no row is checked.
 */
package com.garsanor.dropp.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

/**
 * Report reasons, one single-choice row each; the row at selectedIndex is checked.
 */
public class ReportListAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private String[] reportValues;
	private int selectedIndex = -1;

	public ReportListAdapter(Activity activity, String[] reportValues) {
		this.activity = activity;
		this.reportValues = reportValues;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return reportValues.length;
	}

	@Override
	public Object getItem(int location) {
		return reportValues[location];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null)
			convertView = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);

		CheckedTextView reportText = (CheckedTextView) convertView;
		reportText.setText(reportValues[position]);
		// Recycled rows can come back for any position, so the checked state is set on every call,
		// not only for the selected row.
		reportText.setChecked(position == selectedIndex);

		return convertView;
	}
}
