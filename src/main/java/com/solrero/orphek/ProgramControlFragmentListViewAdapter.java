/*
 * Shows one editable row per map, each holding a "Time" and a "Value" string, and writes the
 * user's edits back into those maps. Tapping a time opens a time-picker dialog, and the chosen
 * time is stored and the list re-sorted by time. Typing a value checks that it is from 0 to 100
 * and that its time point is not repeated, then stores it. After each accepted edit the adapter
 * redraws its rows and calls the listener's updateChart, so the caller can redraw its chart from
 * the same maps.
 */
package com.solrero.orphek;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solrero.orphek.fragment.TimePickerDialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ProgramControlFragmentListViewAdapter extends BaseAdapter {
    Context mContext;
    /**
     * Rows in display order, re-sorted by time after each time edit. Each map uses the key "Time"
     * ("HH:mm") and the key "Value".
     */
    public ArrayList<HashMap<String, String>> list = new ArrayList<>();
    /**
     * Called after every accepted edit without a null check, so it must be non-null.
     */
    ListViewListener mListener;

    static class ViewHolder {
        TextView txtTime;
        EditText txtValue;
    }

    /**
     * Copies the outer list but keeps the same map objects, so edits made here also change the
     * maps the caller passed in.
     */
    public ProgramControlFragmentListViewAdapter(final Context c, ArrayList<HashMap<String, String>> list, ListViewListener listener) {
        this.mContext = c;
        this.mListener = listener;
        this.list = new ArrayList<>(list);
    }

    /**
     * Replaces the rows with a copy of the given list. The maps inside are shared with the caller,
     * as in the constructor.
     */
    public void setData(ArrayList<HashMap<String, String>> list) {
        this.list = new ArrayList<>(list);
    }

    public int getCount() {
        return list.size();
    }

    public HashMap<String, String> getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reuses convertView when one is given and otherwise inflates row_set_time. New listeners are
     * attached on every call, so a recycled row always edits the map for its current position.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_set_time, parent, false);
        }

        TextView textViewTime = (TextView) rowView.findViewById(R.id.text_item_time);
        EditText textViewValue = (EditText) rowView.findViewById(R.id.text_item_value);
        textViewTime.setText(list.get(position).get("Time"));
        textViewValue.setText(list.get(position).get("Value"));

        final TextView finalTextViewTime = textViewTime;
        // The listeners edit this map object rather than a position, so the edit reaches the right
        // entry even after reorder has moved it.
        final HashMap<String, String> map = list.get(position);
        finalTextViewTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens preset to the current clock time, not to the row's stored time.
                Calendar mcurrentTime = Calendar.getInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("hour", mcurrentTime.get(Calendar.HOUR_OF_DAY));
                bundle.putInt("min", mcurrentTime.get(Calendar.MINUTE));
                TimePickerDialogFragment dialog = TimePickerDialogFragment.getInstance(bundle,  new TimePickerDialogFragment.TimePicketDialogFragmentCallback() {
                    @Override
                    public void onSetTime(TimePickerDialogFragment dialogfragment, TimePicker view, int hour, int minute) {
                        // Zero-padded to match the "HH:mm" pattern the comparator parses; for
                        // example, hour 7 and minute 5 become "07:05".
                        map.put("Time", String.format("%02d:%02d", hour, minute));
                        // Sorting comes before notifyDataSetChanged so the redrawn rows already
                        // show the new order.
                        reorder();
                        notifyDataSetChanged();
                        mListener.updateChart();
                    }
                });
                // mContext must be an Activity, or this cast throws ClassCastException.
                dialog.show(((Activity)mContext).getFragmentManager(), "timepicker");
                v.setFocusable(true);
            }
        });

        textViewValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Empty or non-numeric text counts as -1, so it gets the invalid-input dialog.
                int value;
                try {
                    value = Integer.parseInt(v.getText().toString());
                } catch (NumberFormatException e) {
                    value = -1;
                }
                // Accepts only 0 to 100. For example, "150" is rejected, "abc" becomes -1 and is
                // rejected, and "0" is accepted.
                if (value != 0 &&
                        (value < 0 || value > 100)) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                    alertDialog.setTitle("Invalid Input");
                    alertDialog.setMessage("Please input a value between 0 to 100");
                    alertDialog.setPositiveButton("OK",null);
                    alertDialog.show();
                    v.setFocusable(true);
                    return false;
                } else {
                    // A value of 0 is stored without checking for repeated time points
                    if (value != 0) {
                        // The count includes this row itself, so two rows both at "08:00" give a
                        // count of 2 and the value is refused.
                        int count = 0;
                        for (HashMap<String, String> hasMap : list) {
                            if (hasMap.get("Time").equals(map.get("Time"))) {
                                count++;
                            }
                        }
                        if (count > 1) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                            alertDialog.setTitle("Invalid Input");
                            alertDialog.setMessage("Different values cannot be assign to a same time point. Please try changing the repeated timestamp before assigning a new value.");
                            alertDialog.setPositiveButton("OK",null);
                            alertDialog.show();
                            v.setFocusable(true);
                            return false;
                        }
                    }
                    // Stores the text as typed, not the parsed number.
                    map.put("Value", v.getText().toString());
                    notifyDataSetChanged();
                    mListener.updateChart();
                    v.setFocusable(true);
                    // Returning false tells the editor the action was not consumed, so its default
                    // handling still runs.
                    return false;
                }
            }
        });

        return rowView;
    }

    // Sorts the list by time in ascending order
    private void reorder() {
        ArrayList<HashMap<String, String>> reorderedList = new ArrayList<>();
        // Sorts the list in place. Collections.sort is stable, so rows with equal times keep their
        // relative order.
        Collections.sort(list, new Comparator<HashMap<String, String>>(){
            public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
                // Times are parsed as "HH:mm"; equal times, or a time that fails to parse, compare
                // as equal.
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                try {
                    // For example, "09:30" against "08:15" is after, returns 1, and sorts later.
                    if (format.parse(o1.get("Time")).after(format.parse(o2.get("Time")))) {
                        return 1;
                    } else if (format.parse(o1.get("Time")).before(format.parse(o2.get("Time")))) {
                        return -1;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });
    }

    /**
     * Implemented by the owner of the chart, which rebuilds it from the shared maps whenever it is
     * called.
     */
    public interface ListViewListener {
        void updateChart();
    }
}
