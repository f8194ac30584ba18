package com.solrero.orphek;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Program chooser: the "allList" extra under the "title" extra, the "preSetlist" ones as plain
 * rows and the gateway's programs with a delete button. A row returns action_select_program and
 * its delete button action_delete_program, each with the name as "selectedMode".
 */
public class ListActivity extends BaseFragmentActivity {
	public static final String action_select_program = "select_program";
	public static final String action_delete_program = "delete_program";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program_list);
		((TextView) findViewById(R.id.txt_title)).setText(getIntent().getStringExtra("title"));

		final ArrayList<String> allList = getIntent().getStringArrayListExtra("allList");
		ListView listItem = (ListView) findViewById(R.id.list_item);
		listItem.setAdapter(new ProgramListViewAdapter(this, allList, getIntent().getStringArrayListExtra("preSetlist"),
				new ProgramListViewAdapter.ListViewListener() {
					@Override
					public void Remove(String programName) {
						finishWith(action_delete_program, programName);
					}
				}));
		listItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> p, View v, int position, long id) {
				finishWith(action_select_program, allList.get(position));
			}
		});

		findViewById(R.id.layout_background).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void finishWith(String type, String programName) {
		Intent result = new Intent();
		result.putExtra("type", type);
		result.putExtra("selectedMode", programName);
		setResult(RESULT_OK, result);
		Util.backToActivity(this);
	}
}
