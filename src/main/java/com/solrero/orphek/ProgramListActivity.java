/*
 * Shows a list of names passed in through the intent extra "list", under a title taken from the
 * extra "title". Tapping a name returns it to the caller as the extra "selectedMode" with
 * RESULT_OK. Tapping the background acts like the back button. The nested adapter draws each name
 * in its own row.
 */
package com.solrero.orphek;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ProgramListActivity extends BaseFragmentActivity{
    private ListView listItem;
    private TextView txt_title;
    private ArrayList<String> listString = new ArrayList<String>();
    ListViewAdapter mAdapter = null;
    private RelativeLayout layout_background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_list);
        listItem = (ListView)findViewById(R.id.list_item);
        txt_title = (TextView)findViewById(R.id.txt_title);

        // The intent must carry both extras: a missing "list" makes the adapter's list copy throw
        // NullPointerException, and missing extras make getString fail on a null Bundle.
        listString = getIntent().getStringArrayListExtra("list");
        txt_title.setText(getIntent().getExtras().getString("title"));
        mAdapter = new ListViewAdapter(this, listString);

        listItem.setAdapter(mAdapter);

        listItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> p, View v, int position, long id) {
                Intent mIntent = new Intent();
                // Reads from the activity's own list. The adapter holds a copy in the same order,
                // so positions match.
                mIntent.putExtra("selectedMode", listString.get(position));
                // The result is set before leaving so the caller receives the chosen name.
                setResult(RESULT_OK, mIntent);
                Util.backToActivity(ProgramListActivity.this);
            }
        });

        layout_background = (RelativeLayout) findViewById(R.id.layout_background);
        // Leaves through onBackPressed without calling setResult, so by default the caller gets
        // RESULT_CANCELED and no selection.
        layout_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Shows each string in one row_list_item row and reuses convertView when it is given. The list
     * is copied at construction and is not refreshed afterwards.
     */
    private static class ListViewAdapter extends BaseAdapter {
        Context mContext;
        public ArrayList<String> list = new ArrayList<>();

        public ListViewAdapter(Context c, ArrayList<String> list) {
            this.mContext = c;
            this.list = new ArrayList<>(list);
        }

        public int getCount() {
            return list.size();
        }

        public String getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.row_list_item, parent, false);

            }

            TextView textViewTime = (TextView) rowView.findViewById(R.id.txtTime);
            textViewTime.setText(list.get(position));

            return rowView;
        }
    }

}
