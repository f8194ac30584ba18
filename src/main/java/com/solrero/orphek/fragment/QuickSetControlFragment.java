/*
 * Presents a master slider and four channel sliders in percent and writes their levels to the
 * lights through DeviceManager. The four channels map to RedLumTarget, GreenLumTarget,
 * BlueLumTarget and WhiteLumTarget under RgbwBulbControl. A percentage p becomes the sent value
 * (int)(p × 2.55), so 50 sends 127 and 100 sends 255. Each write goes to one device, to one group,
 * or with neither set, depending on the target last passed to updateDeviceAndGroup. Sliders write
 * when released, the step buttons write on every press, and updateData pushes four raw values at
 * once. The radio buttons only mark which bar was last used; all write results are ignored.
 */
package com.solrero.orphek.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.meldetec.lt_adapter.core.DeviceManager;
import com.meldetec.lt_adapter.core.DeviceManager.SetBatchMibVarByGroupCallback;
import com.meldetec.lt_adapter.core.DeviceManager.SetBatchMibVarCallback;
import com.meldetec.lt_adapter.core.DeviceManager.SetMibVarByGroupCallback;
import com.meldetec.lt_adapter.core.DeviceManager.SetMibVarCallback;
import com.meldetec.lt_adapter.data.Command;
import com.meldetec.lt_adapter.data.Device;
import com.solrero.orphek.R;

import java.util.ArrayList;

/**
 * The view fields at the bottom stay null until onActivityCreated runs, so updateData and
 * updateDeviceAndGroup (with a non-null device) must only be called after that point or they throw
 * NullPointerException.
 */
public class QuickSetControlFragment extends BaseFragment {
	private static final String TAG = "QuickSetControlFrag";

	/**
	 * Target kind that every write path switches on; left at TYPE_ALL, writes carry neither a
	 * device nor a group until updateDeviceAndGroup changes it.
	 */
	int mGroupAndDevicesType = DeviceAndGroupHListFragment.TYPE_ALL;
	/**
	 * Id placed in Command.device for TYPE_DEVICE or Command.group for TYPE_GROUP; the TYPE_ALL
	 * paths never read it.
	 */
	String mGroupAndDevicesId = "";

	/**
	 * Holds the last array given to updateData; the caller's reference is stored as is, so later
	 * changes the caller makes to that array are visible here.
	 */
	private int[] mSelectedModeValue = new int[4];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Selects the layout whose view ids the lookups in onActivityCreated expect; the
		// assignment targets a field declared in BaseFragment.
		mContentViewRes = R.layout.fragment_quick_set_control;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The base class runs first; every lookup below calls getView(), which must be non-null by
		// this point.
		super.onActivityCreated(savedInstanceState);

		// Index 0 of each family is the master "all" control, and indexes 1 to 4 are red, green,
		// blue and white in that order throughout the file.
		seekBar_ch_all = (SeekBar) getView().findViewById(R.id.seekBar_ch_all);
		seekBar_ch1 = (SeekBar) getView().findViewById(R.id.seekBar_ch1);
		seekBar_ch2 = (SeekBar) getView().findViewById(R.id.seekBar_ch2);
		seekBar_ch3 = (SeekBar) getView().findViewById(R.id.seekBar_ch3);
		seekBar_ch4 = (SeekBar) getView().findViewById(R.id.seekBar_ch4);

		text_percentage_ch_all = (TextView) getView().findViewById(R.id.text_percentage_ch_all);
		text_percentage_ch1 = (TextView) getView().findViewById(R.id.text_percentage_ch1);
		text_percentage_ch2 = (TextView) getView().findViewById(R.id.text_percentage_ch2);
		text_percentage_ch3 = (TextView) getView().findViewById(R.id.text_percentage_ch3);
		text_percentage_ch4 = (TextView) getView().findViewById(R.id.text_percentage_ch4);

		// The labels are written by hand here because no change listener is attached yet, so these
		// setProgress calls cannot update them through the listeners below.
		seekBar_ch_all.setProgress(0);
		text_percentage_ch_all.setText(String.valueOf(seekBar_ch_all.getProgress() + "%"));
		seekBar_ch1.setProgress(0);
		text_percentage_ch1.setText(String.valueOf(seekBar_ch1.getProgress() + "%"));
		seekBar_ch2.setProgress(0);
		text_percentage_ch2.setText(String.valueOf(seekBar_ch2.getProgress() + "%"));
		seekBar_ch3.setProgress(0);
		text_percentage_ch3.setText(String.valueOf(seekBar_ch3.getProgress() + "%"));
		seekBar_ch4.setProgress(0);
		text_percentage_ch4.setText(String.valueOf(seekBar_ch4.getProgress() + "%"));

		// The master bar drives the four channel bars. While it moves, only the UI follows; on
		// release, it writes the same value to all four channels in one batch.
		seekBar_ch_all.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				// Runs for user drags and for programmatic setProgress alike (the fromUser flag is
				// ignored), so the step buttons also land here. Setting each channel bar fires
				// that bar's own listener, which only refreshes its label and never writes.
				text_percentage_ch_all.setText(String.valueOf(seekbar.getProgress() + "%"));
				seekBar_ch1.setProgress(seekbar.getProgress());
				seekBar_ch2.setProgress(seekbar.getProgress());
				seekBar_ch3.setProgress(seekbar.getProgress());
				seekBar_ch4.setProgress(seekbar.getProgress());

				// Selects the "all" radio; its click handler acts only when the radio is not
				// already selected, so during a drag only the first change does the extra copy to
				// the channel bars.
				btn_radio_all.performClick();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
				// Repeats the sync on release so the channel bars and label match the final
				// position even if the last change event differed.
				text_percentage_ch_all.setText(String.valueOf(seekbar.getProgress() + "%"));
				seekBar_ch1.setProgress(seekbar.getProgress());
				seekBar_ch2.setProgress(seekbar.getProgress());
				seekBar_ch3.setProgress(seekbar.getProgress());
				seekBar_ch4.setProgress(seekbar.getProgress());

				// Percent to device scale with truncation, e.g. 30 gives 76.5, which becomes 76; 1
				// gives 2; 100 gives 255; 0 gives 0.
				int tempVal = ((Double) (0.01 * seekbar.getProgress() * 255)).intValue();

				// Single device: each command names the device, and the four commands go out
				// together in one batch call.
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_DEVICE) {
					ArrayList<Command> commands = new ArrayList<Command>();
					Command command1 = new Command();
					command1.device = mGroupAndDevicesId;
					command1.mib = "RgbwBulbControl";
					command1.var = "RedLumTarget";
					command1.val = String.valueOf(tempVal);
					commands.add(command1);
					Command command2 = new Command();
					command2.device = mGroupAndDevicesId;
					command2.mib = "RgbwBulbControl";
					command2.var = "GreenLumTarget";
					command2.val = String.valueOf(tempVal);
					commands.add(command2);
					Command command3 = new Command();
					command3.device = mGroupAndDevicesId;
					command3.mib = "RgbwBulbControl";
					command3.var = "BlueLumTarget";
					command3.val = String.valueOf(tempVal);
					commands.add(command3);
					Command command4 = new Command();
					command4.device = mGroupAndDevicesId;
					command4.mib = "RgbwBulbControl";
					command4.var = "WhiteLumTarget";
					command4.val = String.valueOf(tempVal);
					commands.add(command4);
					// Both callbacks are empty, so a failed write leaves the sliders showing a
					// level the light did not accept.
					DeviceManager.sharedInstance().setBatchMibVar(commands, new SetBatchMibVarCallback() {

						@Override
						public void setBatchMibVarSuccess(final ArrayList<Command> sucCommands) {
						}

						@Override
						public void setBatchMibVarFail() {
						}
					});
				}
				// Group target: the id goes into Command.group instead of Command.device, and the
				// batch uses the by-group variant of the call.
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_GROUP) {
					ArrayList<Command> commands = new ArrayList<Command>();
					Command command1 = new Command();
					command1.group = mGroupAndDevicesId;
					command1.mib = "RgbwBulbControl";
					command1.var = "RedLumTarget";
					command1.val = String.valueOf(tempVal);
					commands.add(command1);
					Command command2 = new Command();
					command2.group = mGroupAndDevicesId;
					command2.mib = "RgbwBulbControl";
					command2.var = "GreenLumTarget";
					command2.val = String.valueOf(tempVal);
					commands.add(command2);
					Command command3 = new Command();
					command3.group = mGroupAndDevicesId;
					command3.mib = "RgbwBulbControl";
					command3.var = "BlueLumTarget";
					command3.val = String.valueOf(tempVal);
					commands.add(command3);
					Command command4 = new Command();
					command4.group = mGroupAndDevicesId;
					command4.mib = "RgbwBulbControl";
					command4.var = "WhiteLumTarget";
					command4.val = String.valueOf(tempVal);
					commands.add(command4);
					// As in the device branch, neither outcome is handled here.
					DeviceManager.sharedInstance().setBatchMibVarByGroup(commands, new SetBatchMibVarByGroupCallback() {

						@Override
						public void setBatchMibVarByGroupSuccess(final ArrayList<Command> sucCommands) {
						}

						@Override
						public void setBatchMibVarByGroupFail() {
						}
					});
				}
				// No device or group is set on these commands; this is the form used for the
				// default TYPE_ALL target.
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_ALL) {
					ArrayList<Command> commands = new ArrayList<Command>();
					Command command1 = new Command();
					command1.mib = "RgbwBulbControl";
					command1.var = "RedLumTarget";
					command1.val = String.valueOf(tempVal);
					commands.add(command1);
					Command command2 = new Command();
					command2.mib = "RgbwBulbControl";
					command2.var = "GreenLumTarget";
					command2.val = String.valueOf(tempVal);
					commands.add(command2);
					Command command3 = new Command();
					command3.mib = "RgbwBulbControl";
					command3.var = "BlueLumTarget";
					command3.val = String.valueOf(tempVal);
					commands.add(command3);
					Command command4 = new Command();
					command4.mib = "RgbwBulbControl";
					command4.var = "WhiteLumTarget";
					command4.val = String.valueOf(tempVal);
					commands.add(command4);
					DeviceManager.sharedInstance().setBatchMibVar(commands, new SetBatchMibVarCallback() {

						@Override
						public void setBatchMibVarSuccess(final ArrayList<Command> sucCommands) {
						}

						@Override
						public void setBatchMibVarFail() {
						}
					});
				}

				// By this point the radio has normally already been selected during
				// onProgressChanged, so this click usually changes nothing.
				btn_radio_all.performClick();
			}
		});

		// Channel 1 (red): the label follows the drag, and only the release sends a value, so a
		// drag produces one write, not one per step.
		seekBar_ch1.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				text_percentage_ch1.setText(String.valueOf(seekbar.getProgress()) + "%");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
				text_percentage_ch1.setText(String.valueOf(seekbar.getProgress()) + "%");

				// Example: releasing at 75 gives 0.75 × 255 = 191.25, so "191" is written to
				// RedLumTarget.
				int tempVal = ((Double) (0.01 * seekbar.getProgress() * 255)).intValue();

				// A channel bar writes a single variable, not a batch; the master bar and the
				// other three channels are left as they are.
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_DEVICE) {
					DeviceManager.sharedInstance().setMibVar(mGroupAndDevicesId, "RgbwBulbControl", "RedLumTarget", String.valueOf(tempVal), new SetMibVarCallback() {
						@Override
						public void setMibVarSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarFail() {
						}
					});
				}
				// The "all" target here passes an empty device id to setMibVar, whereas the batch
				// paths leave the device unset.
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_ALL) {
					DeviceManager.sharedInstance().setMibVar("", "RgbwBulbControl", "RedLumTarget", String.valueOf(tempVal), new SetMibVarCallback() {
						@Override
						public void setMibVarSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarFail() {
						}
					});
				}
				// Group target uses setMibVarByGroup with the stored id; only one of these three
				// branches can match the stored type.
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_GROUP) {
					DeviceManager.sharedInstance().setMibVarByGroup(mGroupAndDevicesId, "RgbwBulbControl", "RedLumTarget", String.valueOf(tempVal), new SetMibVarByGroupCallback() {
						@Override
						public void setMibVarByGroupSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarByGroupFail() {
						}
					});
				}

				// Marks channel 1 as the last one adjusted; the channel radio handlers change
				// selection only, so this click moves no slider.
				btn_radio_ch1.performClick();
			}
		});

		// Channel 2 drives GreenLumTarget with the same drag-then-release pattern as channel 1.
		seekBar_ch2.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				text_percentage_ch2.setText(String.valueOf(seekbar.getProgress()) + "%");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
				text_percentage_ch2.setText(String.valueOf(seekbar.getProgress()) + "%");

				// Example: releasing at 10 gives 25.5, truncated to 25.
				int tempVal = ((Double) (0.01 * seekbar.getProgress() * 255)).intValue();

				// Device target: only GreenLumTarget is written for this device; red, blue and
				// white keep whatever they had.
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_DEVICE) {
					DeviceManager.sharedInstance().setMibVar(mGroupAndDevicesId, "RgbwBulbControl", "GreenLumTarget", String.valueOf(tempVal), new SetMibVarCallback() {
						@Override
						public void setMibVarSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarFail() {
						}
					});
				}
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_ALL) {
					DeviceManager.sharedInstance().setMibVar("", "RgbwBulbControl", "GreenLumTarget", String.valueOf(tempVal), new SetMibVarCallback() {
						@Override
						public void setMibVarSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarFail() {
						}
					});
				}
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_GROUP) {
					DeviceManager.sharedInstance().setMibVarByGroup(mGroupAndDevicesId, "RgbwBulbControl", "GreenLumTarget", String.valueOf(tempVal), new SetMibVarByGroupCallback() {
						@Override
						public void setMibVarByGroupSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarByGroupFail() {
						}
					});
				}

				// Selects the channel 2 radio and clears the other four.
				btn_radio_ch2.performClick();
			}
		});

		// Channel 3 drives BlueLumTarget; as with the other channels, nothing is sent until the
		// thumb is released.
		seekBar_ch3.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				text_percentage_ch3.setText(String.valueOf(seekbar.getProgress()) + "%");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
				text_percentage_ch3.setText(String.valueOf(seekbar.getProgress()) + "%");

				// Example: releasing at 90 gives 229.5, truncated to 229.
				int tempVal = ((Double) (0.01 * seekbar.getProgress() * 255)).intValue();

				// Single write of BlueLumTarget for the stored device id.
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_DEVICE) {
					DeviceManager.sharedInstance().setMibVar(mGroupAndDevicesId, "RgbwBulbControl", "BlueLumTarget", String.valueOf(tempVal), new SetMibVarCallback() {
						@Override
						public void setMibVarSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarFail() {
						}
					});
				}
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_ALL) {
					DeviceManager.sharedInstance().setMibVar("", "RgbwBulbControl", "BlueLumTarget", String.valueOf(tempVal), new SetMibVarCallback() {
						@Override
						public void setMibVarSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarFail() {
						}
					});
				}
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_GROUP) {
					DeviceManager.sharedInstance().setMibVarByGroup(mGroupAndDevicesId, "RgbwBulbControl", "BlueLumTarget", String.valueOf(tempVal), new SetMibVarByGroupCallback() {
						@Override
						public void setMibVarByGroupSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarByGroupFail() {
						}
					});
				}

				// Selects the channel 3 radio; the master bar keeps its own position, so it can
				// disagree with the channel bars after this.
				btn_radio_ch3.performClick();
			}
		});

		// Channel 4 drives WhiteLumTarget in the same way as the other three channels.
		seekBar_ch4.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				text_percentage_ch4.setText(String.valueOf(seekbar.getProgress()) + "%");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
				text_percentage_ch4.setText(String.valueOf(seekbar.getProgress()) + "%");

				// Example: releasing at 5 gives 12.75, truncated to 12.
				int tempVal = ((Double) (0.01 * seekbar.getProgress() * 255)).intValue();

				// Single write of WhiteLumTarget; the three branches below use the same value and
				// differ only in how the target is addressed.
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_DEVICE) {
					DeviceManager.sharedInstance().setMibVar(mGroupAndDevicesId, "RgbwBulbControl", "WhiteLumTarget", String.valueOf(tempVal), new SetMibVarCallback() {
						@Override
						public void setMibVarSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarFail() {
						}
					});
				}
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_ALL) {
					DeviceManager.sharedInstance().setMibVar("", "RgbwBulbControl", "WhiteLumTarget", String.valueOf(tempVal), new SetMibVarCallback() {
						@Override
						public void setMibVarSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarFail() {
						}
					});
				}
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_GROUP) {
					DeviceManager.sharedInstance().setMibVarByGroup(mGroupAndDevicesId, "RgbwBulbControl", "WhiteLumTarget", String.valueOf(tempVal), new SetMibVarByGroupCallback() {
						@Override
						public void setMibVarByGroupSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarByGroupFail() {
						}
					});
				}

				// Selects the channel 4 radio as the last one used.
				btn_radio_ch4.performClick();
			}
		});

		// These lookups come after the slider listeners that call performClick on them. That order
		// only works because no slider changes between registration and here, so any setProgress
		// call added above would dereference a null radio.
		btn_radio_all = (ImageButton) getView().findViewById(R.id.btn_radio_all);
		btn_radio_ch1 = (ImageButton) getView().findViewById(R.id.btn_radio_ch1);
		btn_radio_ch2 = (ImageButton) getView().findViewById(R.id.btn_radio_ch2);
		btn_radio_ch3 = (ImageButton) getView().findViewById(R.id.btn_radio_ch3);
		btn_radio_ch4 = (ImageButton) getView().findViewById(R.id.btn_radio_ch4);

		// The "all" radio is the only one whose click changes slider positions.
		btn_radio_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking an already selected radio does nothing, so selection can move between
				// radios but never be cleared.
				if (!v.isSelected()) {
					btn_radio_all.setSelected(true);
					btn_radio_ch1.setSelected(false);
					btn_radio_ch2.setSelected(false);
					btn_radio_ch3.setSelected(false);
					btn_radio_ch4.setSelected(false);

					// Copies the master position onto the four channel bars. This updates their
					// labels through their listeners but sends nothing, so the lights keep their
					// per-channel levels until the next write.
					seekBar_ch1.setProgress(seekBar_ch_all.getProgress());
					seekBar_ch2.setProgress(seekBar_ch_all.getProgress());
					seekBar_ch3.setProgress(seekBar_ch_all.getProgress());
					seekBar_ch4.setProgress(seekBar_ch_all.getProgress());
				}
			}
		});

		// Channel radios only move the selection highlight and never touch a slider or send a
		// write.
		btn_radio_ch1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					btn_radio_all.setSelected(false);
					btn_radio_ch1.setSelected(true);
					btn_radio_ch2.setSelected(false);
					btn_radio_ch3.setSelected(false);
					btn_radio_ch4.setSelected(false);
				}
			}
		});

		// Same selection-only behaviour for channel 2.
		btn_radio_ch2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					btn_radio_all.setSelected(false);
					btn_radio_ch1.setSelected(false);
					btn_radio_ch2.setSelected(true);
					btn_radio_ch3.setSelected(false);
					btn_radio_ch4.setSelected(false);
				}
			}
		});

		// Same selection-only behaviour for channel 3.
		btn_radio_ch3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					btn_radio_all.setSelected(false);
					btn_radio_ch1.setSelected(false);
					btn_radio_ch2.setSelected(false);
					btn_radio_ch3.setSelected(true);
					btn_radio_ch4.setSelected(false);
				}
			}
		});

		// Same selection-only behaviour for channel 4.
		btn_radio_ch4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					btn_radio_all.setSelected(false);
					btn_radio_ch1.setSelected(false);
					btn_radio_ch2.setSelected(false);
					btn_radio_ch3.setSelected(false);
					btn_radio_ch4.setSelected(true);
				}
			}
		});

		// Ten step buttons, one down and one up for the master bar and for each channel, each
		// moving its bar by exactly one percent per press.
		btn_down = (ImageButton) getView().findViewById(R.id.btn_down);
		btn_down_ch1 = (ImageButton) getView().findViewById(R.id.btn_down_ch1);
		btn_down_ch2 = (ImageButton) getView().findViewById(R.id.btn_down_ch2);
		btn_down_ch3 = (ImageButton) getView().findViewById(R.id.btn_down_ch3);
		btn_down_ch4 = (ImageButton) getView().findViewById(R.id.btn_down_ch4);
		btn_up = (ImageButton) getView().findViewById(R.id.btn_up);
		btn_up_ch1 = (ImageButton) getView().findViewById(R.id.btn_up_ch1);
		btn_up_ch2 = (ImageButton) getView().findViewById(R.id.btn_up_ch2);
		btn_up_ch3 = (ImageButton) getView().findViewById(R.id.btn_up_ch3);
		btn_up_ch4 = (ImageButton) getView().findViewById(R.id.btn_up_ch4);

		// Master step down: lowers the master bar by one and writes the new value to all four
		// channels at once.
		btn_down.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// At 0 the press returns before anything changes, so neither the radio selection
				// nor a write happens at the bottom.
				if (seekBar_ch_all.getProgress() != 0) {
					btn_radio_all.setSelected(true);
					btn_radio_ch1.setSelected(false);
					btn_radio_ch2.setSelected(false);
					btn_radio_ch3.setSelected(false);
					btn_radio_ch4.setSelected(false);
				} else {
					return;
				}

				// This programmatic change runs the master onProgressChanged, which moves all four
				// channel bars to the same value and refreshes every label.
				seekBar_ch_all.setProgress(seekBar_ch_all.getProgress() - 1);

				// Read back after the step, e.g. 40 goes to 39, and 0.39 × 255 = 99.45 sends 99.
				int tempVal = ((Double) (0.01 * seekBar_ch_all.getProgress() * 255)).intValue();

				// Keeps the written value at or above 0; after the guard the bar is already
				// between 0 and 99.
				tempVal = Math.max(0, tempVal);

				// Device target: the same value is batched for red, green, blue and white, as on a
				// master slider release.
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_DEVICE) {
					ArrayList<Command> commands = new ArrayList<Command>();
					Command command1 = new Command();
					command1.device = mGroupAndDevicesId;
					command1.mib = "RgbwBulbControl";
					command1.var = "RedLumTarget";
					command1.val = String.valueOf(tempVal);
					commands.add(command1);
					Command command2 = new Command();
					command2.device = mGroupAndDevicesId;
					command2.mib = "RgbwBulbControl";
					command2.var = "GreenLumTarget";
					command2.val = String.valueOf(tempVal);
					commands.add(command2);
					Command command3 = new Command();
					command3.device = mGroupAndDevicesId;
					command3.mib = "RgbwBulbControl";
					command3.var = "BlueLumTarget";
					command3.val = String.valueOf(tempVal);
					commands.add(command3);
					Command command4 = new Command();
					command4.device = mGroupAndDevicesId;
					command4.mib = "RgbwBulbControl";
					command4.var = "WhiteLumTarget";
					command4.val = String.valueOf(tempVal);
					commands.add(command4);
					DeviceManager.sharedInstance().setBatchMibVar(commands, new SetBatchMibVarCallback() {

						@Override
						public void setBatchMibVarSuccess(final ArrayList<Command> sucCommands) {
						}

						@Override
						public void setBatchMibVarFail() {
						}
					});
				}
				// Group target: the same four commands, addressed by group.
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_GROUP) {
					ArrayList<Command> commands = new ArrayList<Command>();
					Command command1 = new Command();
					command1.group = mGroupAndDevicesId;
					command1.mib = "RgbwBulbControl";
					command1.var = "RedLumTarget";
					command1.val = String.valueOf(tempVal);
					commands.add(command1);
					Command command2 = new Command();
					command2.group = mGroupAndDevicesId;
					command2.mib = "RgbwBulbControl";
					command2.var = "GreenLumTarget";
					command2.val = String.valueOf(tempVal);
					commands.add(command2);
					Command command3 = new Command();
					command3.group = mGroupAndDevicesId;
					command3.mib = "RgbwBulbControl";
					command3.var = "BlueLumTarget";
					command3.val = String.valueOf(tempVal);
					commands.add(command3);
					Command command4 = new Command();
					command4.group = mGroupAndDevicesId;
					command4.mib = "RgbwBulbControl";
					command4.var = "WhiteLumTarget";
					command4.val = String.valueOf(tempVal);
					commands.add(command4);
					DeviceManager.sharedInstance().setBatchMibVarByGroup(commands, new SetBatchMibVarByGroupCallback() {

						@Override
						public void setBatchMibVarByGroupSuccess(final ArrayList<Command> sucCommands) {
						}

						@Override
						public void setBatchMibVarByGroupFail() {
						}
					});
				}
				// Default target: the four commands carry neither a device nor a group.
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_ALL) {
					ArrayList<Command> commands = new ArrayList<Command>();
					Command command1 = new Command();
					command1.mib = "RgbwBulbControl";
					command1.var = "RedLumTarget";
					command1.val = String.valueOf(tempVal);
					commands.add(command1);
					Command command2 = new Command();
					command2.mib = "RgbwBulbControl";
					command2.var = "GreenLumTarget";
					command2.val = String.valueOf(tempVal);
					commands.add(command2);
					Command command3 = new Command();
					command3.mib = "RgbwBulbControl";
					command3.var = "BlueLumTarget";
					command3.val = String.valueOf(tempVal);
					commands.add(command3);
					Command command4 = new Command();
					command4.mib = "RgbwBulbControl";
					command4.var = "WhiteLumTarget";
					command4.val = String.valueOf(tempVal);
					commands.add(command4);
					DeviceManager.sharedInstance().setBatchMibVar(commands, new SetBatchMibVarCallback() {

						@Override
						public void setBatchMibVarSuccess(final ArrayList<Command> sucCommands) {
						}

						@Override
						public void setBatchMibVarFail() {
						}
					});
				}
			}
		});

		// Master step up: raises the master bar by one and batches the new value to all four
		// channels.
		btn_up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// At 100 the press returns before doing anything, which makes 100 the top of every
				// master step.
				if (seekBar_ch_all.getProgress() != 100) {
					btn_radio_all.setSelected(true);
					btn_radio_ch1.setSelected(false);
					btn_radio_ch2.setSelected(false);
					btn_radio_ch3.setSelected(false);
					btn_radio_ch4.setSelected(false);
				} else {
					return;
				}

				// As with the down button, this drives the master listener, so all four channel
				// bars jump to the new master value.
				seekBar_ch_all.setProgress(seekBar_ch_all.getProgress() + 1);

				// Example: 99 goes to 100, and 1.0 × 255 sends 255; 29 goes to 30 and sends 76.
				int tempVal = ((Double) (0.01 * seekBar_ch_all.getProgress() * 255)).intValue();

				// Keeps the written value at or below 255, the value reached at 100 percent.
				tempVal = Math.min(255, tempVal);

				// Device batch of four identical values for the stored device id.
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_DEVICE) {
					ArrayList<Command> commands = new ArrayList<Command>();
					Command command1 = new Command();
					command1.device = mGroupAndDevicesId;
					command1.mib = "RgbwBulbControl";
					command1.var = "RedLumTarget";
					command1.val = String.valueOf(tempVal);
					commands.add(command1);
					Command command2 = new Command();
					command2.device = mGroupAndDevicesId;
					command2.mib = "RgbwBulbControl";
					command2.var = "GreenLumTarget";
					command2.val = String.valueOf(tempVal);
					commands.add(command2);
					Command command3 = new Command();
					command3.device = mGroupAndDevicesId;
					command3.mib = "RgbwBulbControl";
					command3.var = "BlueLumTarget";
					command3.val = String.valueOf(tempVal);
					commands.add(command3);
					Command command4 = new Command();
					command4.device = mGroupAndDevicesId;
					command4.mib = "RgbwBulbControl";
					command4.var = "WhiteLumTarget";
					command4.val = String.valueOf(tempVal);
					commands.add(command4);
					DeviceManager.sharedInstance().setBatchMibVar(commands, new SetBatchMibVarCallback() {

						@Override
						public void setBatchMibVarSuccess(final ArrayList<Command> sucCommands) {
						}

						@Override
						public void setBatchMibVarFail() {
						}
					});
				}
				// Group batch of four identical values for the stored group id.
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_GROUP) {
					ArrayList<Command> commands = new ArrayList<Command>();
					Command command1 = new Command();
					command1.group = mGroupAndDevicesId;
					command1.mib = "RgbwBulbControl";
					command1.var = "RedLumTarget";
					command1.val = String.valueOf(tempVal);
					commands.add(command1);
					Command command2 = new Command();
					command2.group = mGroupAndDevicesId;
					command2.mib = "RgbwBulbControl";
					command2.var = "GreenLumTarget";
					command2.val = String.valueOf(tempVal);
					commands.add(command2);
					Command command3 = new Command();
					command3.group = mGroupAndDevicesId;
					command3.mib = "RgbwBulbControl";
					command3.var = "BlueLumTarget";
					command3.val = String.valueOf(tempVal);
					commands.add(command3);
					Command command4 = new Command();
					command4.group = mGroupAndDevicesId;
					command4.mib = "RgbwBulbControl";
					command4.var = "WhiteLumTarget";
					command4.val = String.valueOf(tempVal);
					commands.add(command4);
					DeviceManager.sharedInstance().setBatchMibVarByGroup(commands, new SetBatchMibVarByGroupCallback() {

						@Override
						public void setBatchMibVarByGroupSuccess(final ArrayList<Command> sucCommands) {
						}

						@Override
						public void setBatchMibVarByGroupFail() {
						}
					});
				}
				// Unaddressed batch of four identical values, used for the default target.
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_ALL) {
					ArrayList<Command> commands = new ArrayList<Command>();
					Command command1 = new Command();
					command1.mib = "RgbwBulbControl";
					command1.var = "RedLumTarget";
					command1.val = String.valueOf(tempVal);
					commands.add(command1);
					Command command2 = new Command();
					command2.mib = "RgbwBulbControl";
					command2.var = "GreenLumTarget";
					command2.val = String.valueOf(tempVal);
					commands.add(command2);
					Command command3 = new Command();
					command3.mib = "RgbwBulbControl";
					command3.var = "BlueLumTarget";
					command3.val = String.valueOf(tempVal);
					commands.add(command3);
					Command command4 = new Command();
					command4.mib = "RgbwBulbControl";
					command4.var = "WhiteLumTarget";
					command4.val = String.valueOf(tempVal);
					commands.add(command4);
					DeviceManager.sharedInstance().setBatchMibVar(commands, new SetBatchMibVarCallback() {

						@Override
						public void setBatchMibVarSuccess(final ArrayList<Command> sucCommands) {
						}

						@Override
						public void setBatchMibVarFail() {
						}
					});
				}
			}
		});

		// Red step down: only channel 1 moves and is written; the master bar is not updated.
		btn_down_ch1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops at 0 without changing the selection, so a press at the bottom leaves the
				// previously selected radio in place.
				if (seekBar_ch1.getProgress() != 0) {
					btn_radio_all.setSelected(false);
					btn_radio_ch1.setSelected(true);
					btn_radio_ch2.setSelected(false);
					btn_radio_ch3.setSelected(false);
					btn_radio_ch4.setSelected(false);
				} else {
					return;
				}

				// Setting the bar here fires its listener, which only refreshes the label, so the
				// write below is the only one for this press.
				seekBar_ch1.setProgress(seekBar_ch1.getProgress() - 1);

				// Example: 3 goes to 2, and 0.02 × 255 = 5.1 sends 5.
				int tempVal = ((Double) (0.01 * seekBar_ch1.getProgress() * 255)).intValue();

				tempVal = Math.max(0, tempVal);

				// Sent with setMibVar for one device; the other channels are untouched.
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_DEVICE) {
					DeviceManager.sharedInstance().setMibVar(mGroupAndDevicesId, "RgbwBulbControl", "RedLumTarget", String.valueOf(tempVal), new SetMibVarCallback() {
						@Override
						public void setMibVarSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarFail() {
						}
					});
				}
				// Default target sends with an empty device id, like the slider release path.
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_ALL) {
					DeviceManager.sharedInstance().setMibVar("", "RgbwBulbControl", "RedLumTarget", String.valueOf(tempVal), new SetMibVarCallback() {
						@Override
						public void setMibVarSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarFail() {
						}
					});
				}
				// Group target writes only RedLumTarget for the group.
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_GROUP) {
					DeviceManager.sharedInstance().setMibVarByGroup(mGroupAndDevicesId, "RgbwBulbControl", "RedLumTarget", String.valueOf(tempVal), new SetMibVarByGroupCallback() {
						@Override
						public void setMibVarByGroupSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarByGroupFail() {
						}
					});
				}
			}
		});

		// Red step up: raises channel 1 by one and writes only RedLumTarget.
		btn_up_ch1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops at 100; a press at the top neither selects this radio nor writes.
				if (seekBar_ch1.getProgress() != 100) {
					btn_radio_all.setSelected(false);
					btn_radio_ch1.setSelected(true);
					btn_radio_ch2.setSelected(false);
					btn_radio_ch3.setSelected(false);
					btn_radio_ch4.setSelected(false);
				} else {
					return;
				}

				// The listener only refreshes the label; the write comes from this handler.
				seekBar_ch1.setProgress(seekBar_ch1.getProgress() + 1);

				// Example: 74 goes to 75, giving 191.25, so 191 is sent.
				int tempVal = ((Double) (0.01 * seekBar_ch1.getProgress() * 255)).intValue();

				tempVal = Math.min(255, tempVal);

				// Device target, single variable write.
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_DEVICE) {
					DeviceManager.sharedInstance().setMibVar(mGroupAndDevicesId, "RgbwBulbControl", "RedLumTarget", String.valueOf(tempVal), new SetMibVarCallback() {
						@Override
						public void setMibVarSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarFail() {
						}
					});
				}
				// Default target, written with an empty device id.
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_ALL) {
					DeviceManager.sharedInstance().setMibVar("", "RgbwBulbControl", "RedLumTarget", String.valueOf(tempVal), new SetMibVarCallback() {
						@Override
						public void setMibVarSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarFail() {
						}
					});
				}
				// Group target, single variable write by group.
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_GROUP) {
					DeviceManager.sharedInstance().setMibVarByGroup(mGroupAndDevicesId, "RgbwBulbControl", "RedLumTarget", String.valueOf(tempVal), new SetMibVarByGroupCallback() {
						@Override
						public void setMibVarByGroupSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarByGroupFail() {
						}
					});
				}
			}
		});

		// Green step down, the channel 2 counterpart of the red step down.
		btn_down_ch2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns early at 0, leaving the selection unchanged.
				if (seekBar_ch2.getProgress() != 0) {
					btn_radio_all.setSelected(false);
					btn_radio_ch1.setSelected(false);
					btn_radio_ch2.setSelected(true);
					btn_radio_ch3.setSelected(false);
					btn_radio_ch4.setSelected(false);
				} else {
					return;
				}

				// Moves only channel 2; the master bar keeps its old value.
				seekBar_ch2.setProgress(seekBar_ch2.getProgress() - 1);

				// Example: 11 goes to 10, giving 25.5, so 25 is sent to GreenLumTarget.
				int tempVal = ((Double) (0.01 * seekBar_ch2.getProgress() * 255)).intValue();

				tempVal = Math.max(0, tempVal);

				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_DEVICE) {
					DeviceManager.sharedInstance().setMibVar(mGroupAndDevicesId, "RgbwBulbControl", "GreenLumTarget", String.valueOf(tempVal), new SetMibVarCallback() {
						@Override
						public void setMibVarSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarFail() {
						}
					});
				}
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_ALL) {
					DeviceManager.sharedInstance().setMibVar("", "RgbwBulbControl", "GreenLumTarget", String.valueOf(tempVal), new SetMibVarCallback() {
						@Override
						public void setMibVarSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarFail() {
						}
					});
				}
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_GROUP) {
					DeviceManager.sharedInstance().setMibVarByGroup(mGroupAndDevicesId, "RgbwBulbControl", "GreenLumTarget", String.valueOf(tempVal), new SetMibVarByGroupCallback() {
						@Override
						public void setMibVarByGroupSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarByGroupFail() {
						}
					});
				}
			}
		});

		// Green step up, the channel 2 counterpart of the red step up.
		btn_up_ch2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns early at 100.
				if (seekBar_ch2.getProgress() != 100) {
					btn_radio_all.setSelected(false);
					btn_radio_ch1.setSelected(false);
					btn_radio_ch2.setSelected(true);
					btn_radio_ch3.setSelected(false);
					btn_radio_ch4.setSelected(false);
				} else {
					return;
				}

				seekBar_ch2.setProgress(seekBar_ch2.getProgress() + 1);

				// Example: 9 goes to 10 and sends 25; the step from 10 to 11 sends 28, since 0.11
				// × 255 = 28.05.
				int tempVal = ((Double) (0.01 * seekBar_ch2.getProgress() * 255)).intValue();

				tempVal = Math.min(255, tempVal);

				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_DEVICE) {
					DeviceManager.sharedInstance().setMibVar(mGroupAndDevicesId, "RgbwBulbControl", "GreenLumTarget", String.valueOf(tempVal), new SetMibVarCallback() {
						@Override
						public void setMibVarSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarFail() {
						}
					});
				}
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_ALL) {
					DeviceManager.sharedInstance().setMibVar("", "RgbwBulbControl", "GreenLumTarget", String.valueOf(tempVal), new SetMibVarCallback() {
						@Override
						public void setMibVarSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarFail() {
						}
					});
				}
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_GROUP) {
					DeviceManager.sharedInstance().setMibVarByGroup(mGroupAndDevicesId, "RgbwBulbControl", "GreenLumTarget", String.valueOf(tempVal), new SetMibVarByGroupCallback() {
						@Override
						public void setMibVarByGroupSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarByGroupFail() {
						}
					});
				}
			}
		});

		// Blue step down on channel 3, with the same guard at 0 and the same single-variable
		// writes.
		btn_down_ch3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (seekBar_ch3.getProgress() != 0) {
					btn_radio_all.setSelected(false);
					btn_radio_ch1.setSelected(false);
					btn_radio_ch2.setSelected(false);
					btn_radio_ch3.setSelected(true);
					btn_radio_ch4.setSelected(false);
				} else {
					return;
				}

				// Moves only channel 3.
				seekBar_ch3.setProgress(seekBar_ch3.getProgress() - 1);

				// Example: 91 goes to 90, giving 229.5, so 229 is sent to BlueLumTarget.
				int tempVal = ((Double) (0.01 * seekBar_ch3.getProgress() * 255)).intValue();

				tempVal = Math.max(0, tempVal);

				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_DEVICE) {
					DeviceManager.sharedInstance().setMibVar(mGroupAndDevicesId, "RgbwBulbControl", "BlueLumTarget", String.valueOf(tempVal), new SetMibVarCallback() {
						@Override
						public void setMibVarSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarFail() {
						}
					});
				}
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_ALL) {
					DeviceManager.sharedInstance().setMibVar("", "RgbwBulbControl", "BlueLumTarget", String.valueOf(tempVal), new SetMibVarCallback() {
						@Override
						public void setMibVarSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarFail() {
						}
					});
				}
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_GROUP) {
					DeviceManager.sharedInstance().setMibVarByGroup(mGroupAndDevicesId, "RgbwBulbControl", "BlueLumTarget", String.valueOf(tempVal), new SetMibVarByGroupCallback() {
						@Override
						public void setMibVarByGroupSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarByGroupFail() {
						}
					});
				}
			}
		});

		// Blue step up on channel 3, with the guard at 100.
		btn_up_ch3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (seekBar_ch3.getProgress() != 100) {
					btn_radio_all.setSelected(false);
					btn_radio_ch1.setSelected(false);
					btn_radio_ch2.setSelected(false);
					btn_radio_ch3.setSelected(true);
					btn_radio_ch4.setSelected(false);
				} else {
					return;
				}

				seekBar_ch3.setProgress(seekBar_ch3.getProgress() + 1);

				// Example: 89 goes to 90 and sends 229.
				int tempVal = ((Double) (0.01 * seekBar_ch3.getProgress() * 255)).intValue();

				tempVal = Math.min(255, tempVal);

				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_DEVICE) {
					DeviceManager.sharedInstance().setMibVar(mGroupAndDevicesId, "RgbwBulbControl", "BlueLumTarget", String.valueOf(tempVal), new SetMibVarCallback() {
						@Override
						public void setMibVarSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarFail() {
						}
					});
				}
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_ALL) {
					DeviceManager.sharedInstance().setMibVar("", "RgbwBulbControl", "BlueLumTarget", String.valueOf(tempVal), new SetMibVarCallback() {
						@Override
						public void setMibVarSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarFail() {
						}
					});
				}
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_GROUP) {
					DeviceManager.sharedInstance().setMibVarByGroup(mGroupAndDevicesId, "RgbwBulbControl", "BlueLumTarget", String.valueOf(tempVal), new SetMibVarByGroupCallback() {
						@Override
						public void setMibVarByGroupSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarByGroupFail() {
						}
					});
				}
			}
		});

		// White step down on channel 4, with the guard at 0.
		btn_down_ch4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (seekBar_ch4.getProgress() != 0) {
					btn_radio_all.setSelected(false);
					btn_radio_ch1.setSelected(false);
					btn_radio_ch2.setSelected(false);
					btn_radio_ch3.setSelected(false);
					btn_radio_ch4.setSelected(true);
				} else {
					return;
				}

				seekBar_ch4.setProgress(seekBar_ch4.getProgress() - 1);

				// Example: 6 goes to 5, giving 12.75, so 12 is sent to WhiteLumTarget.
				int tempVal = ((Double) (0.01 * seekBar_ch4.getProgress() * 255)).intValue();

				tempVal = Math.max(0, tempVal);

				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_DEVICE) {
					DeviceManager.sharedInstance().setMibVar(mGroupAndDevicesId, "RgbwBulbControl", "WhiteLumTarget", String.valueOf(tempVal), new SetMibVarCallback() {
						@Override
						public void setMibVarSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarFail() {
						}
					});
				}
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_ALL) {
					DeviceManager.sharedInstance().setMibVar("", "RgbwBulbControl", "WhiteLumTarget", String.valueOf(tempVal), new SetMibVarCallback() {
						@Override
						public void setMibVarSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarFail() {
						}
					});
				}
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_GROUP) {
					DeviceManager.sharedInstance().setMibVarByGroup(mGroupAndDevicesId, "RgbwBulbControl", "WhiteLumTarget", String.valueOf(tempVal), new SetMibVarByGroupCallback() {
						@Override
						public void setMibVarByGroupSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarByGroupFail() {
						}
					});
				}
			}
		});

		// White step up on channel 4, with the guard at 100.
		btn_up_ch4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (seekBar_ch4.getProgress() != 100) {
					btn_radio_all.setSelected(false);
					btn_radio_ch1.setSelected(false);
					btn_radio_ch2.setSelected(false);
					btn_radio_ch3.setSelected(false);
					btn_radio_ch4.setSelected(true);
				} else {
					return;
				}

				seekBar_ch4.setProgress(seekBar_ch4.getProgress() + 1);

				// Example: 4 goes to 5 and sends 12; because of truncation, consecutive
				// percentages send values about 2 or 3 apart.
				int tempVal = ((Double) (0.01 * seekBar_ch4.getProgress() * 255)).intValue();

				tempVal = Math.min(255, tempVal);

				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_DEVICE) {
					DeviceManager.sharedInstance().setMibVar(mGroupAndDevicesId, "RgbwBulbControl", "WhiteLumTarget", String.valueOf(tempVal), new SetMibVarCallback() {
						@Override
						public void setMibVarSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarFail() {
						}
					});
				}
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_ALL) {
					DeviceManager.sharedInstance().setMibVar("", "RgbwBulbControl", "WhiteLumTarget", String.valueOf(tempVal), new SetMibVarCallback() {
						@Override
						public void setMibVarSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarFail() {
						}
					});
				}
				if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_GROUP) {
					DeviceManager.sharedInstance().setMibVarByGroup(mGroupAndDevicesId, "RgbwBulbControl", "WhiteLumTarget", String.valueOf(tempVal), new SetMibVarByGroupCallback() {
						@Override
						public void setMibVarByGroupSuccess(final Command sucCommand) {
						}

						@Override
						public void setMibVarByGroupFail() {
						}
					});
				}
			}
		});
	}

	/**
	 * Applies four raw 0–255 levels in red, green, blue, white order. It shows them on the channel
	 * bars and writes them in one batch to the current target. The array must be non-null with at
	 * least four entries, or indexing throws. The master bar and radio selection are left
	 * unchanged.
	 */
	public void updateData(int[] selectedModeValue) {
		// The reference is stored without copying.
		mSelectedModeValue = selectedModeValue;

		// Scales 0–255 down to percent with truncation, e.g. 128 gives 50.196, shown as 50, and
		// 255 gives 100. These setProgress calls only refresh labels through the channel
		// listeners, so the batch below is the only write.
		seekBar_ch1.setProgress((int) (mSelectedModeValue[0] / 255.0 * 100));
		seekBar_ch2.setProgress((int) (mSelectedModeValue[1] / 255.0 * 100));
		seekBar_ch3.setProgress((int) (mSelectedModeValue[2] / 255.0 * 100));
		seekBar_ch4.setProgress((int) (mSelectedModeValue[3] / 255.0 * 100));

		// The raw values are sent, not the rounded percentages. A preset of 128 is written as 128,
		// but moving that 50 percent slider later would send 127.
		if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_DEVICE) {
			ArrayList<Command> commands = new ArrayList<Command>();
			Command command1 = new Command();
			command1.device = mGroupAndDevicesId;
			command1.mib = "RgbwBulbControl";
			command1.var = "RedLumTarget";
			command1.val = String.valueOf(mSelectedModeValue[0]);
			commands.add(command1);
			Command command2 = new Command();
			command2.device = mGroupAndDevicesId;
			command2.mib = "RgbwBulbControl";
			command2.var = "GreenLumTarget";
			command2.val = String.valueOf(mSelectedModeValue[1]);
			commands.add(command2);
			Command command3 = new Command();
			command3.device = mGroupAndDevicesId;
			command3.mib = "RgbwBulbControl";
			command3.var = "BlueLumTarget";
			command3.val = String.valueOf(mSelectedModeValue[2]);
			commands.add(command3);
			Command command4 = new Command();
			command4.device = mGroupAndDevicesId;
			command4.mib = "RgbwBulbControl";
			command4.var = "WhiteLumTarget";
			command4.val = String.valueOf(mSelectedModeValue[3]);
			commands.add(command4);
			DeviceManager.sharedInstance().setBatchMibVar(commands, new SetBatchMibVarCallback() {

				@Override
				public void setBatchMibVarSuccess(final ArrayList<Command> sucCommands) {
				}

				@Override
				public void setBatchMibVarFail() {
				}
			});
		}
		// Group target: the preset is batched by group.
		if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_GROUP) {
			ArrayList<Command> commands = new ArrayList<Command>();
			Command command1 = new Command();
			command1.group = mGroupAndDevicesId;
			command1.mib = "RgbwBulbControl";
			command1.var = "RedLumTarget";
			command1.val = String.valueOf(mSelectedModeValue[0]);
			commands.add(command1);
			Command command2 = new Command();
			command2.group = mGroupAndDevicesId;
			command2.mib = "RgbwBulbControl";
			command2.var = "GreenLumTarget";
			command2.val = String.valueOf(mSelectedModeValue[1]);
			commands.add(command2);
			Command command3 = new Command();
			command3.group = mGroupAndDevicesId;
			command3.mib = "RgbwBulbControl";
			command3.var = "BlueLumTarget";
			command3.val = String.valueOf(mSelectedModeValue[2]);
			commands.add(command3);
			Command command4 = new Command();
			command4.group = mGroupAndDevicesId;
			command4.mib = "RgbwBulbControl";
			command4.var = "WhiteLumTarget";
			command4.val = String.valueOf(mSelectedModeValue[3]);
			commands.add(command4);
			DeviceManager.sharedInstance().setBatchMibVarByGroup(commands, new SetBatchMibVarByGroupCallback() {

				@Override
				public void setBatchMibVarByGroupSuccess(final ArrayList<Command> sucCommands) {
				}

				@Override
				public void setBatchMibVarByGroupFail() {
				}
			});
		}
		// Default target: the preset goes out with neither a device nor a group set.
		if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_ALL) {
			ArrayList<Command> commands = new ArrayList<Command>();
			Command command1 = new Command();
			command1.mib = "RgbwBulbControl";
			command1.var = "RedLumTarget";
			command1.val = String.valueOf(mSelectedModeValue[0]);
			commands.add(command1);
			Command command2 = new Command();
			command2.mib = "RgbwBulbControl";
			command2.var = "GreenLumTarget";
			command2.val = String.valueOf(mSelectedModeValue[1]);
			commands.add(command2);
			Command command3 = new Command();
			command3.mib = "RgbwBulbControl";
			command3.var = "BlueLumTarget";
			command3.val = String.valueOf(mSelectedModeValue[2]);
			commands.add(command3);
			Command command4 = new Command();
			command4.mib = "RgbwBulbControl";
			command4.var = "WhiteLumTarget";
			command4.val = String.valueOf(mSelectedModeValue[3]);
			commands.add(command4);
			DeviceManager.sharedInstance().setBatchMibVar(commands, new SetBatchMibVarCallback() {

				@Override
				public void setBatchMibVarSuccess(final ArrayList<Command> sucCommands) {
				}

				@Override
				public void setBatchMibVarFail() {
				}
			});
		}
	}

	/**
	 * Sets the write target for every later send and, when a device is given, loads its current
	 * levels onto the channel bars. Nothing is written to the lights here.
	 */
	public void updateDeviceAndGroup(int type, String deviceAndGroupId, Device device) {
		// Replaces the target before anything else, so even a null device switches where the next
		// write goes.
		mGroupAndDevicesType = type;
		mGroupAndDevicesId = deviceAndGroupId;

		// With a null device the bars keep their previous positions, which may belong to an
		// earlier target.
		if (device != null) {
			// Each stored level falls back to "0" through the default passed to getMibVar.
			// Double.parseDouble throws NumberFormatException for a non-numeric string, and the
			// result is scaled to percent, e.g. "64" gives 25.098.
			double red = Double.parseDouble(device.getMibVar("RgbwBulbControl", "RedLumTarget", "0")) / 255.0 * 100;
			double green = Double.parseDouble(device.getMibVar("RgbwBulbControl", "GreenLumTarget", "0")) / 255.0 * 100;
			double blue = Double.parseDouble(device.getMibVar("RgbwBulbControl", "BlueLumTarget", "0")) / 255.0 * 100;
			double white = Double.parseDouble(device.getMibVar("RgbwBulbControl", "WhiteLumTarget", "0")) / 255.0 * 100;

			// Sets the selection directly rather than through performClick, so the "all" handler
			// does not copy the master position over the values loaded below.
			btn_radio_all.setSelected(true);
			btn_radio_ch1.setSelected(false);
			btn_radio_ch2.setSelected(false);
			btn_radio_ch3.setSelected(false);
			btn_radio_ch4.setSelected(false);
			// The cast truncates, so 25.098 shows as 25. Moving the channel's listener only
			// refreshes its label, so loading a device never writes back to it.
			seekBar_ch1.setProgress((int) red);
			seekBar_ch2.setProgress((int) green);
			seekBar_ch3.setProgress((int) blue);
			seekBar_ch4.setProgress((int) white);
		}
	}

	/**
	 * Slider references, filled in onActivityCreated, with the master bar first.
	 */
	SeekBar seekBar_ch_all, seekBar_ch1, seekBar_ch2, seekBar_ch3, seekBar_ch4;
	/**
	 * Percent labels, each kept in step with its slider by that slider's change listener.
	 */
	TextView text_percentage_ch_all, text_percentage_ch1, text_percentage_ch2, text_percentage_ch3, text_percentage_ch4;
	/**
	 * Selection markers; only the "all" radio's click copies the master position to the channels.
	 */
	ImageButton btn_radio_all, btn_radio_ch1, btn_radio_ch2, btn_radio_ch3, btn_radio_ch4;
	/**
	 * Step-down buttons, each lowering its bar by one percent and writing the result.
	 */
	ImageButton btn_down, btn_down_ch1, btn_down_ch2, btn_down_ch3, btn_down_ch4;
	/**
	 * Step-up buttons, each raising its bar by one percent up to 100 and writing the result.
	 */
	ImageButton btn_up, btn_up_ch1, btn_up_ch2, btn_up_ch3, btn_up_ch4;
}
