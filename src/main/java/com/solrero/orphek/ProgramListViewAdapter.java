/*
 * Lists every program name in allProgramList. A name that also appears in preSetProgramList gets a
 * plain row. Any other name gets a row with a delete button that passes the name to the listener's
 * Remove. Both lists are copied when the adapter is built, and the adapter never changes them
 * itself.
 */
package com.solrero.orphek;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class ProgramListViewAdapter extends BaseAdapter {
    Context mContext;
    public ArrayList<String> allProgramList = new ArrayList<>();
    public ArrayList<String> preSetProgramList = new ArrayList<>();
    ListViewListener mListener;

    public ProgramListViewAdapter(final Context c, ArrayList<String> allprogramList, ArrayList<String> presetprogramList, ListViewListener listener) {
        this.mContext = c;
        this.allProgramList = new ArrayList<>(allprogramList);
        this.preSetProgramList = new ArrayList<>(presetprogramList);
        this.mListener = listener;
    }

    public int getCount() {
        return allProgramList.size();
    }

    public String getItem(int position) {
        return allProgramList.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Ignores convertView and inflates a fresh row on every call, so a row built with one of the
     * two layouts is never reused for the other.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        boolean isInPreList = false;
        // Compares names exactly, with equals, case-sensitive. For example, "Reef" in both lists
        // gets the plain row without a delete button.
        for (String preprogramName : preSetProgramList) {
            if (allProgramList.get(position).equals(preprogramName)) {
                isInPreList = true;
            }
        }
        TextView textViewTime;
        if (isInPreList) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_list_item, parent, false);
            textViewTime = (TextView) rowView.findViewById(R.id.txtTime);
            textViewTime.setText(allProgramList.get(position));
        } else {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_list_item_cancel, parent, false);
            textViewTime = (TextView) rowView.findViewById(R.id.txtTime);
            textViewTime.setText(allProgramList.get(position));
            // Captured as a final local so the click handler removes the name this row was built
            // for.
            final String programName = allProgramList.get(position);
            ImageButton imageButton = (ImageButton) rowView.findViewById(R.id.image_delete);
            imageButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // With a null listener the delete button does nothing.
                    if(mListener != null) {
                        mListener.Remove(programName);
                    }
                }
            });
        }
        return rowView;
    }

    /**
     * Receives the name of the row whose delete button was tapped. The adapter does not update its
     * own lists here.
     */
    public interface ListViewListener {
        void Remove(String programName);
    }
}
