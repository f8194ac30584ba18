/*
 * Shows the groups DeviceManager returns and lets the user add or remove them. The activity is its
 * own GetGroupsCallback: onCreate asks for the groups, and each successful setGroup or deleteGroup
 * asks again, so rows are never edited locally and only getGroupsSuccess refills the adapter.
 * Failed calls leave the list as it was.
 */
package com.solrero.orphek;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldetec.lt_adapter.core.DeviceManager;
import com.meldetec.lt_adapter.data.Group;
import com.solrero.orphek.fragment.InputDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The gateway's groups: each row removes its group, the add button names and creates a new one.
 * The list is read from the gateway again after each change.
 */
public class GroupActivity extends BaseFragmentActivity implements DeviceManager.GetGroupsCallback {

	/**
	 * Set in onCreate before the first getGroups call, so the first getGroupsSuccess finds it in
	 * place.
	 */
	private GroupListViewAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		mAdapter = new GroupListViewAdapter(this);
		((ListView) findViewById(R.id.list_view)).setAdapter(mAdapter);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		findViewById(R.id.btn_group_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("title", getString(R.string.group_name_title));
				bundle.putString("btn_positive", getString(R.string.msg_ok));
				bundle.putString("btn_negative", getString(R.string.msg_cancel));
				InputDialogFragment.getInstance(bundle, new InputDialogFragment.InputDialogFragmentCallback() {
					@Override
					public void onClickPositiveButton(InputDialogFragment fragment, DialogInterface dialog, EditText editText, int id) {
						// The name is used as typed, with no trimming, so a name of only spaces
						// still creates a group.
						String name = editText.getText().toString();
						// An empty name adds nothing.
						if (name.length() == 0) {
							return;
						}
						// The new Group carries only its name.
						Group group = new Group();
						group.groupName = name;
						DeviceManager.sharedInstance().setGroup(group, new DeviceManager.SetGroupCallback() {
							@Override
							public void setGroupSuccess(Group group) {
								// This activity receives the reloaded list in getGroupsSuccess.
								DeviceManager.sharedInstance().getGroups(GroupActivity.this);
							}

							@Override
							public void setGroupFail() {
							}
						});
					}

					@Override
					public void onClickNegativeButton(InputDialogFragment fragment, DialogInterface dialog, EditText editText, int id) {
					}
				}).show(getSupportFragmentManager(), "inputdialog");
			}
		});

		// Initial load; the rows appear once getGroupsSuccess runs.
		DeviceManager.sharedInstance().getGroups(this);
	}

	@Override
	public void getGroupsSuccess(final List<Group> groups) {
		// getGroupsSuccess may be called off the UI thread, while the adapter and its ListView
		// must be changed on it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Replacing all content keeps the rows equal to the gateway's latest list, so
				// repeated reloads add no duplicates.
				mAdapter.clear();
				mAdapter.addAll(new ArrayList<Group>(groups));
			}
		});
	}

	@Override
	public void getGroupsFail() {
	}

	/**
	 * One row a group: its name and a remove button that deletes it on the gateway.
	 */
	private class GroupListViewAdapter extends ArrayAdapter<Group> {

		GroupListViewAdapter(Context context) {
			super(context, R.layout.row_gateway);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows reuse the row_gateway layout, whose txt_string and btn_remove views getView
				// fills in.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_gateway, parent, false);
			}
			final Group group = getItem(position);
			((TextView) convertView.findViewById(R.id.txt_string)).setText(group.groupName);
			// The listener is set on every call, so a recycled row's button deletes the group it
			// now shows rather than the one it showed before.
			convertView.findViewById(R.id.btn_remove).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DeviceManager.sharedInstance().deleteGroup(group, new DeviceManager.DeleteGroupCallback() {
						@Override
						public void deleteGroupSuccess(Group group) {
							DeviceManager.sharedInstance().getGroups(GroupActivity.this);
						}

						@Override
						public void deleteGroupFail() {
						}
					});
				}
			});
			return convertView;
		}
	}
}
