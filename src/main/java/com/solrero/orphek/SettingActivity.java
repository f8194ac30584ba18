/*
 * Drives the settings screen: onCreate wires each text entry to a click handler that either asks
 * DeviceManager's shared instance for data or sends it a command, gathers input through
 * InputDialogFragment, and reports results in dialogs. Wi-Fi setup runs in three steps: list the
 * networks, pick one from a dialog, then promptForPassword sends the credentials. The time entry
 * sends seconds since midnight through setMibVar with this activity as the callback, so
 * setMibVarSuccess shows the result. Gateway IDs persist as one comma-joined string under
 * "gateway_id" in the "setting" preferences, which both the add dialog and GatewayListViewAdapter
 * read and rewrite.
 */
package com.solrero.orphek;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldetec.lt_adapter.core.DeviceManager;
import com.meldetec.lt_adapter.data.Command;
import com.meldetec.lt_adapter.data.Wifi;
import com.solrero.orphek.fragment.DeviceListFragment;
import com.solrero.orphek.fragment.InputBoxDialogFragment;
import com.solrero.orphek.fragment.InputDialogFragment;
import com.solrero.orphek.fragment.MessageDialogFragment;
import com.solrero.orphek.fragment.SettingControlFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingActivity extends BaseFragmentActivity implements InputBoxDialogFragment.InputBoxDialogListener,
		DeviceManager.SetMibVarCallback {

	private static final String TAG = "SettingActivity";

	private SettingControlFragment mSettingControlFragment = null;
	/**
	 * Found by the frag_setting_control id in onCreate; the search entry uses it to refresh the
	 * device cache.
	 */
	DeviceListFragment mFragment = null;

	private ImageButton btn_back;

	private TextView txt_setting_search;
	private TextView txt_setting_add_light;
	private TextView txt_setting_group;

	/**
	 * Overlay that holds the saved gateway list; it is hidden at start and shown by the gateway
	 * entry.
	 */
	private RelativeLayout mLayoutGateway = null;

	private TextView txt_setting_set_time;
	private TextView txt_setting_gateway;
	private TextView txt_setting_set_wifi;
	/**
	 * Set when the Wi-Fi scan starts and dismissed by both the success and the failure callback of
	 * getWifis.
	 */
	private ProgressDialog loadingIndicator = null;

	public SettingActivity() {
		super();
	}

	/**
	 * Final step of Wi-Fi setup: asks for the chosen network's password and, if the input is not
	 * empty, stores it on the Wifi object and passes it to setWifi.
	 */
	protected void promptForPassword(final Wifi wifi) {
		Bundle bundle = new Bundle();
		bundle.putString("title",
				"Enter password for your network: " + wifi.ssid);
		bundle.putString("description",
				"Please ensure your password is correct.");
		bundle.putString("btn_positive", this.getString(R.string.msg_ok));
		bundle.putString("btn_negative", this.getString(R.string.msg_cancel));
		bundle.putInt("message_type", 1);
		InputDialogFragment fragment = InputDialogFragment.getInstance(bundle,
				new InputDialogFragment.InputDialogFragmentCallback() {
					@Override
					public void onClickPositiveButton(
							InputDialogFragment dialogFragment,
							DialogInterface dialog,
							EditText input_textview, int whichButton) {
						try {
							String password = input_textview.getText()
									.toString();
							// An empty field never reaches setWifi; the user sees a "Fail" alert
							// instead.
							if (password.length() > 0) {
								wifi.password = password;
								// The password is written into the same Wifi instance that came
								// from the scan list, so setWifi receives the network's scanned
								// fields plus the new password.
								DeviceManager.sharedInstance().setWifi(wifi,
										new DeviceManager.SetWifiCallback() {
											@Override
											public void setWifiSuccess(
													Wifi wifi) {
												// The alert is built inside runOnUiThread so it can
												// be shown from the setWifi callback whatever thread
												// that callback runs on.
												SettingActivity.this.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														AlertDialog.Builder builder = new AlertDialog.Builder(
																SettingActivity.this);
														builder.setTitle("Setting saved.");
														builder.setMessage("Unplug the network cable to start using wireless connection. If you are unable to connect wirelessly, you can always plug-in the cable again for reconfigurations.");
														builder.setPositiveButton(
																"OK", null);
														builder.show();
													}
												});
											}

											@Override
											public void setWifiFail() {
											}
										});
							} else {
								SettingActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												SettingActivity.this);
										builder.setTitle("Fail");
										builder.setMessage("Empty password not allowed.");
										builder.setPositiveButton("OK", null);
										builder.show();
									}
								});
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onClickNegativeButton(
							InputDialogFragment dialogFragment,
							DialogInterface dialog,
							EditText input_textview, int whichButton) {
					}
				});
		fragment.show(getSupportFragmentManager(), "inputdialog");
	}

	/**
	 * Posts the dismiss to the UI thread so DeviceManager callbacks can call it directly; a null
	 * dialog is ignored.
	 */
	protected void dismissProgressDialog(final ProgressDialog progress) {
		SettingActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progress != null) {
					progress.dismiss();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		// The returned fragment is cast to DeviceListFragment; the search handler calls it without
		// a null check, so the layout must hold this fragment.
		mFragment = (DeviceListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.frag_setting_control);

		txt_setting_set_time = (TextView) findViewById(R.id.txt_setting_set_time);
		txt_setting_group = (TextView) findViewById(R.id.txt_setting_group);
		txt_setting_set_time = (TextView) findViewById(R.id.txt_setting_set_time);
		txt_setting_gateway = (TextView) findViewById(R.id.txt_setting_gateway);
		txt_setting_search = (TextView) findViewById(R.id.txt_setting_search);
		txt_setting_add_light = (TextView) findViewById(R.id.txt_setting_add_light);

		btn_back = (ImageButton) findViewById(R.id.btn_back);

		txt_setting_set_wifi = (TextView) findViewById(R.id.txt_set_wifi);
		txt_setting_set_wifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Blocks the screen with an indeterminate spinner until getWifis answers.
				SettingActivity.this.loadingIndicator = ProgressDialog.show(
						SettingActivity.this, "", "Getting Wi-Fi networks...",
						true);
				DeviceManager.sharedInstance().getWifis(
						new DeviceManager.GetWifisCallback() {
							@Override
							public void getWifisSuccess(final List<Wifi> wifis) {
								SettingActivity.this
										.dismissProgressDialog(SettingActivity.this.loadingIndicator);
								// SSIDs are copied in list order, so a dialog row index is also
								// the index into wifis.
								ArrayList<CharSequence> wifiList = new ArrayList<CharSequence>();
								for (Wifi w : wifis) {
									wifiList.add(w.ssid);
								}
								final CharSequence[] wifiSeq = (CharSequence[]) wifiList
										.toArray(new CharSequence[wifiList
												.size()]);
								SettingActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												SettingActivity.this);
										builder.setTitle("Select a network you wish to connect:");
										builder.setItems(
												wifiSeq,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int item) {
														// Example: with wifis [A, B, C], tapping the second
														// row gives item 1 and selects B.
														Wifi selectedWifi = wifis
																.get(item);
														SettingActivity.this.promptForPassword(selectedWifi);
													}
												});
										builder.show();
									}
								});
							}

							@Override
							public void getWifisFail() {
								SettingActivity.this
										.dismissProgressDialog(SettingActivity.this.loadingIndicator);
							}
						});
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		txt_setting_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks the device list fragment to reload its cached devices.
				mFragment.getUpdateDeviesCache();
			}
		});

		// Opens an input dialog for the current time, typed as HHMM digits, and sends it to the
		// devices on OK.
		txt_setting_set_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Bundle bundle = new Bundle();
				bundle.putString("title",
						getString(R.string.setting_settime_title));
				bundle.putString("description",
						getString(R.string.setting_settime_description));
				bundle.putString("btn_positive", getString(R.string.msg_ok));
				bundle.putString("btn_negative", getString(R.string.msg_cancel));
				bundle.putInt("message_type", 2);
				InputDialogFragment fragment = InputDialogFragment.getInstance(
						bundle,
						new InputDialogFragment.InputDialogFragmentCallback() {
							@Override
							public void onClickPositiveButton(
									InputDialogFragment dialogFragment,
									DialogInterface dialog,
									EditText input_textview, int whichButton) {
								try {
									String strInputTime = input_textview
											.getText().toString();
									// Parsing non-numeric input throws; the surrounding catch then
									// drops it and nothing is sent. Worked example of the next
									// step: input 1330 gives 13 * 3600 + 30 * 60 = 46800 + 1800 =
									// 48600 seconds.
									int inputTime = Integer
											.parseInt(strInputTime);

									// HHMM input converted to seconds since midnight
									int currentTime = (inputTime / 100 * 60 * 60)
											+ (inputTime % 100 * 60);
									String strCurrentTime = String
											.valueOf(currentTime);
									String target = "";
									// Passing this activity as the callback routes the answer to
									// setMibVarSuccess or setMibVarFail.
									DeviceManager
											.sharedInstance()
											.setMibVar(
													target,
													"RgbwCurrentTime",
													"CurrentTime",
													strCurrentTime,
													SettingActivity.this);
								} catch (Exception e) {
								}
							}

							@Override
							public void onClickNegativeButton(
									InputDialogFragment dialogFragment,
									DialogInterface dialog,
									EditText input_textview, int whichButton) {
							}
						});
				fragment.show(getSupportFragmentManager(), "inputdialog");
			}
		});

		txt_setting_add_light.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation first, then lets new lights join.
				tryAllowNewDevice();
			}
		});

		txt_setting_gateway.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The overlay was assigned at the end of onCreate; this runs only on a later
				// click, so it is set by then.
				mLayoutGateway.setVisibility(View.VISIBLE);
				SharedPreferences pre = getSharedPreferences("setting",
						Context.MODE_PRIVATE);
				// Example: the stored value "abc,def" yields ["abc", "def"].
				String idList = pre.getString("gateway_id", "");
				List<String> stringList = new ArrayList<String>(
						Arrays.asList(idList.split(",")));
				// Splitting the empty default gives one empty element, [""], so that case is
				// turned into an empty list.
				if (stringList.get(0).length() == 0) {
					stringList.clear();
				}
				// The adapter keeps its own copy of the list; later removals change that copy and
				// rewrite the preference themselves.
				final GatewayListViewAdapter adapter = new GatewayListViewAdapter(
						SettingActivity.this, stringList);
				ListView list_gateway = (ListView) mLayoutGateway
						.findViewById(R.id.list_gateway);
				list_gateway.setAdapter(adapter);
				list_gateway.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String id_name = adapter.getItem(position);
						// Connects to the tapped gateway ID with no callback, then clears the
						// current user before hiding the overlay.
						DeviceManager.sharedInstance().connectWithId(id_name,
								null);
						DeviceManager.sharedInstance().setUser(null);
						mLayoutGateway.setVisibility(View.GONE);
					}
				});

				// The click listener is set again each time the overlay opens, replacing the
				// previous one.
				mLayoutGateway.findViewById(R.id.btn_gateway_add)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								bundle.putString("title",
										getString(R.string.setting_gateway_id));
								bundle.putString("btn_positive",
										getString(R.string.msg_ok));
								bundle.putString("btn_negative",
										getString(R.string.msg_cancel));
								InputDialogFragment fragment = InputDialogFragment
										.getInstance(
												bundle,
												new InputDialogFragment.InputDialogFragmentCallback() {

													@Override
													public void onClickPositiveButton(
															InputDialogFragment dialogFragment,
															DialogInterface dialog,
															EditText input_textview,
															int whichButton) {
														String id = input_textview
																.getText()
																.toString();
														// A blank ID closes nothing and saves nothing; the
														// dialog simply returns.
														if (id == null
																|| id.length() <= 0) {
															return;
														}
														// The connect is requested before the ID is saved,
														// so a new ID is stored whether or not the
														// connection later succeeds.
														DeviceManager
																.sharedInstance()
																.connectWithId(
																		id,
																		null);

														// put id on the saved gateway list
														SharedPreferences pre = getSharedPreferences(
																"setting",
																Context.MODE_PRIVATE);

														String idList = pre
																.getString(
																		"gateway_id",
																		"");
														// Appends only IDs not yet in the list. Example:
														// "a,b" plus "c" becomes "a,b,c"; adding "b" leaves
														// "a,b". The comma goes in only when the list
														// already has text, so no leading comma appears.
														if (!Arrays.asList(idList.split(","))
																.contains(id)) {
															if (idList.length() > 0) {
																idList += ",";
															}
															idList += id;
														}

														// The string is written back even when the ID was
														// already present.
														SharedPreferences.Editor editor = pre
																.edit();
														editor.putString(
																"gateway_id",
																idList);
														editor.commit();

														// Hiding the overlay means the list is rebuilt from
														// the preference the next time the gateway entry
														// opens it.
														mLayoutGateway
																.setVisibility(View.GONE);
													}

													@Override
													public void onClickNegativeButton(
															InputDialogFragment dialogFragment,
															DialogInterface dialog,
															EditText input_textview,
															int whichButton) {
													}
												});
								fragment.show(getSupportFragmentManager(),
										"inputdialog");
							}
						});
			}
		});

		txt_setting_group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						GroupActivity.class);
				// Util.moveToActivity adds the no-animation and clear-top flags and marks that no
				// result is expected.
				Util.moveToActivity(SettingActivity.this, intent);
			}
		});

		// Starts hidden; tapping the overlay background hides it again.
		mLayoutGateway = (RelativeLayout) findViewById(R.id.layout_gateway);
		mLayoutGateway.setVisibility(View.GONE);
		mLayoutGateway.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLayoutGateway.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Shows a confirmation dialog through DeviceManager; only the positive button calls
	 * allowAddDevice, and either outcome is reported in a message on the UI thread.
	 */
	protected void tryAllowNewDevice() {
		SettingActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DeviceManager.sharedInstance().showDialog(
						SettingActivity.this,
						getString(R.string.setting_refresh_cache_warning_title),
						getString(R.string.setting_refresh_cache_warning_msg),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								DeviceManager.sharedInstance().allowAddDevice(
										new DeviceManager.AllowAddDeviceCallback() {
											@Override
											public void allowAddDeviceSuccess() {
												SettingActivity.this
														.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																DeviceManager
																		.sharedInstance()
																		.showMsg(
																				SettingActivity.this,
																				SettingActivity.this
																						.getResources()
																						.getString(
																								R.string.msg_command_sent));
															}
														});
											}

											@Override
											public void allowAddDeviceFail() {
												SettingActivity.this
														.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																DeviceManager
																		.sharedInstance()
																		.showMsg(
																				SettingActivity.this,
																				SettingActivity.this
																						.getResources()
																						.getString(
																								R.string.error_msg));
															}
														});
											}
										});
							}
						}, null);
			}
		});
	}

	/**
	 * The InputBoxDialogFragment listener methods are both implemented with empty bodies.
	 */
	@Override
	public void onDialogPositiveClick(DialogFragment dialog,
			String tag_adjustBy) {
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
	}

	/**
	 * Callback of the setMibVar call in the set-time handler; shows a success message with an OK
	 * button.
	 */
	@Override
	public void setMibVarSuccess(Command command) {
		Bundle bundle = new Bundle();
		bundle.putString("message", this.getString(R.string.msg_success));
		bundle.putString("btn_positive", this.getString(R.string.msg_ok));
		MessageDialogFragment fragment = MessageDialogFragment.getInstance(bundle,
				null);
		fragment.show(getSupportFragmentManager(), "messageDialog");
	}

	@Override
	public void setMibVarFail() {

	}

	/**
	 * Lists saved gateway IDs; each row has a remove button that drops the ID and rewrites the
	 * "gateway_id" preference at once.
	 */
	public class GatewayListViewAdapter extends BaseAdapter {

		private Context mContext = null;
		private List<String> mStrings = new ArrayList<String>();

		public GatewayListViewAdapter(Context context, List<String> strings) {
			this.mContext = context;
			// Copies the list so outside changes to the caller's list do not affect the rows.
			this.mStrings = new ArrayList<String>(strings);
		}

		/**
		 * Replaces the rows with a copy of the given list and redraws, without touching the
		 * preference.
		 */
		public void setData(List<String> strings) {
			this.mStrings = new ArrayList<String>(strings);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mStrings.size();
		}

		@Override
		public String getItem(int position) {
			return mStrings.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Joins the current IDs with commas, with no trailing comma, and commits them under
		 * "gateway_id". Example: ["a", "b"] is stored as "a,b"; an empty list is stored as "".
		 */
		public void saveData() {
			String idList = "";
			for (int i = 0; i < mStrings.size(); i++) {
				idList += mStrings.get(i);
				if (i < mStrings.size() - 1) {
					idList += ",";
				}
			}
			// Calls the outer activity's getSharedPreferences, so the store is the same "setting"
			// file the add dialog uses.
			SharedPreferences pre = getSharedPreferences("setting",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pre.edit();
			editor.putString("gateway_id", idList);
			editor.commit();
			// The redraw is posted to the UI thread so the removed row disappears.
			SettingActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GatewayListViewAdapter.this.notifyDataSetChanged();
				}
			});

		}

		/**
		 * Reuses convertView when given one and only inflates row_gateway when it is null.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Get a View that displays the data at the specified position in
			// the data set
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row_gateway, parent,
						false);
			}

			final String item = this.getItem(position);
			final TextView mTxtName = (TextView) convertView
					.findViewById(R.id.txt_string);
			mTxtName.setText(item);
			convertView.setBackgroundColor(Color.TRANSPARENT);
			ImageButton btn_remove = (ImageButton) convertView
					.findViewById(R.id.btn_remove);
			// The listener is replaced on every bind, so a reused row always removes the ID it
			// currently shows.
			btn_remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes by value, so only the first equal string goes; saveData then
					// persists and redraws.
					mStrings.remove(item);
					saveData();
				}
			});
			return convertView;
		}
	}
}
