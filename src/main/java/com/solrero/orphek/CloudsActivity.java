/*
 * Lets the user set two daily cloud periods, soft and strong, each with a start time, an end time
 * and an on/off choice, then send them to one device, one group or all devices. onCreate wires the
 * views. Each period's On and Off views work as a pair, and each time view opens a picker whose
 * result is kept only if the start does not fall after the end. The send button stores the choices
 * in the "CloudPrefs" preferences and sends two RgbwClouds commands, CloudTime and CloudMode,
 * through DeviceManager. onResume reloads the stored choices, and picking an entry in the list
 * fragment loads that device's current values into the same views.
 */
package com.solrero.orphek;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.meldetec.lt_adapter.core.DeviceManager;
import com.meldetec.lt_adapter.data.Command;
import com.meldetec.lt_adapter.data.Device;
import com.meldetec.lt_adapter.data.Program;
import com.solrero.orphek.fragment.DeviceAndGroupHListFragment;
import com.solrero.orphek.fragment.TimePickerDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements the list fragment callback, so a selection there changes the send target and
 * refreshes the views through onDevicesSelected.
 */
public class CloudsActivity extends BaseFragmentActivity
        implements DeviceAndGroupHListFragment.DeviceAndGroupHListFragmentCallback {

    /**
     * The target of the send button is an id plus a DeviceAndGroupHListFragment type. The type
     * picks which of the three command blocks in the send listener runs, and whether the id goes
     * into Command.device, into Command.group or nowhere.
     */
    String mGroupAndDevicesId = "";
    int mGroupAndDevicesType = DeviceAndGroupHListFragment.TYPE_ALL;

    /**
     * The selection state of these four views is the only record of the mode: getMode reads it,
     * while loadCloudData and loadPreference set it.
     */
    TextView mTextViewSoftOn;
    TextView mTextViewSoftOff;
    TextView mTextViewStrongOn;
    TextView mTextViewStrongOff;
    ImageButton mImageBtnBack;
    /**
     * These four views hold "HH:mm" text that the pickers and the send button parse back with
     * split(":"), so any text put into them must keep that form.
     */
    TextView mTextViewSoftFrom;
    TextView mTextViewSoftTo;
    TextView mTextViewStrongFrom;
    TextView mTextViewStrongTo;
    Button mBtnSend;

    private DeviceAndGroupHListFragment mDeviceAndGroupHListFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clouds);
        mDeviceAndGroupHListFragment =
                (DeviceAndGroupHListFragment) getSupportFragmentManager().findFragmentById(R.id.frag_hlist);
        // Marks the "All" entry in the list as selected; the intent extras read next may still
        // name a different target.
        mDeviceAndGroupHListFragment.setSelectedDevice("All");

        // Overwrites the field defaults. A missing "deviceGroupId" extra leaves the id null, and a
        // missing "type" extra gives 0.
        mGroupAndDevicesId = getIntent().getStringExtra("deviceGroupId");
        mGroupAndDevicesType = getIntent().getIntExtra("type", 0);

        mTextViewSoftOn = (TextView)findViewById(R.id.txt_soft_on);
        // Each On/Off pair behaves like a two-option radio group: clicking one view selects it and
        // clears its partner, so after any click exactly one view of the pair is selected for
        // getMode.
        mTextViewSoftOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextViewSoftOn.setSelected(true);
                mTextViewSoftOff.setSelected(false);
            }
        });
        mTextViewSoftOff = (TextView)findViewById(R.id.txt_soft_off);
        mTextViewSoftOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextViewSoftOff.setSelected(true);
                mTextViewSoftOn.setSelected(false);
            }
        });
        mTextViewStrongOn = (TextView)findViewById(R.id.txt_strong_on);
        mTextViewStrongOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextViewStrongOn.setSelected(true);
                mTextViewStrongOff.setSelected(false);
            }
        });
        mTextViewStrongOff = (TextView)findViewById(R.id.txt_strong_off);
        mTextViewStrongOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextViewStrongOff.setSelected(true);
                mTextViewStrongOn.setSelected(false);
            }
        });

        mImageBtnBack = (ImageButton)findViewById(R.id.btn_back);
        mImageBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mTextViewSoftFrom = (TextView)findViewById(R.id.cloud_set_time_start_1);
        mTextViewSoftFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the current clock time, not at the time shown in the view.
                final Calendar c = Calendar.getInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("hour" , c.get(c.HOUR_OF_DAY));
                bundle.putInt("min",c.get(c.MINUTE));
                // The bundle carries that hour and minute to the picker fragment under "hour" and
                // "min"; the callback below receives the time the user picks.
                final TimePickerDialogFragment timePickerDialogFragment = TimePickerDialogFragment.getInstance(bundle, new TimePickerDialogFragment.TimePicketDialogFragmentCallback() {
                    @Override
                    public void onSetTime(TimePickerDialogFragment fragment, TimePicker view, int hour, int min) {
                        // The new start is checked against the end currently shown, both in
                        // seconds since midnight, and an equal time passes. For example, with an
                        // end of 08:30 (30600), picking 09:00 (32400) shows the alert and leaves
                        // the start text unchanged.
                        String[] separated = mTextViewSoftTo.getText().toString().split(":");
                        Integer timeFrom1 = hour*3600+min*60;
                        Integer timeFrom2 =Integer.parseInt(separated[0]) *3600+Integer.parseInt(separated[1])*60;
                        if(timeFrom1 > timeFrom2){
                            AlertDialog.Builder alert = new AlertDialog.Builder(CloudsActivity.this);
                            alert.setTitle("Invalid Input");
                            alert.setMessage("Start Time could not be later than End Time.");
                            alert.setPositiveButton("OK", null);
                            alert.show();
                        }else {
                            // Zero-padded so the text keeps the "HH:mm" form that the other
                            // handlers split and parse.
                            mTextViewSoftFrom.setText(String.format("%02d:%02d", hour, min));
                        }
                    }
                });
                // Shown with the framework fragment manager under the tag "timepicker"; all four
                // time views use this same tag.
                timePickerDialogFragment.show(getFragmentManager(), "timepicker");
            }

        });
        // Mirrors the start listener: here the picked value is the end, and it is compared against
        // the start currently shown.
        mTextViewSoftTo = (TextView)findViewById(R.id.cloud_set_time_end_1);
        mTextViewSoftTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                final Calendar c = Calendar.getInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("hour" , c.get(c.HOUR_OF_DAY));
                bundle.putInt("min",c.get(c.MINUTE));
                final TimePickerDialogFragment timePickerDialogFragment = TimePickerDialogFragment.getInstance(bundle, new TimePickerDialogFragment.TimePicketDialogFragmentCallback() {
                    @Override
                    public void onSetTime(TimePickerDialogFragment fragment, TimePicker view, int hour, int min)
                    {
                        String[] separated = mTextViewSoftFrom.getText().toString().split(":");
                        Integer timeFrom1 = Integer.parseInt(separated[0])*3600+Integer.parseInt(separated[1])*60;
                        Integer timeFrom2 = hour*3600+min*60;
                        // Only a start later than the end is rejected, so an end equal to the
                        // start, such as both at 00:00, is accepted.
                        if(timeFrom1 > timeFrom2)
                        {
                            AlertDialog.Builder alert = new AlertDialog.Builder(CloudsActivity.this);
                            alert.setTitle("Invalid Input");
                            alert.setMessage("Start Time could not be later than End Time.");
                            alert.setPositiveButton("OK", null);
                            alert.show();
                        }
                        else
                            {
                            mTextViewSoftTo.setText(String.format("%02d:%02d", hour, min));
                            }
                    }
                });
                timePickerDialogFragment.show(getFragmentManager(), "timepicker");
            }

        });
        // Applies the same picker and checks as the soft pair, here to the strong start and end
        // views.
        mTextViewStrongFrom = (TextView)findViewById(R.id.cloud_set_time_start_2);
        mTextViewStrongFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("hour" , c.get(c.HOUR_OF_DAY));
                bundle.putInt("min",c.get(c.MINUTE));
                final TimePickerDialogFragment timePickerDialogFragment = TimePickerDialogFragment.getInstance(bundle, new TimePickerDialogFragment.TimePicketDialogFragmentCallback() {
                    @Override
                    public void onSetTime(TimePickerDialogFragment fragment, TimePicker view, int hour, int min) {
                        String[] separated = mTextViewStrongTo.getText().toString().split(":");
                        Integer timeFrom1 = hour*3600+min*60;
                        Integer timeFrom2 =Integer.parseInt(separated[0]) *3600+Integer.parseInt(separated[1])*60;
                        if(timeFrom1 > timeFrom2){
                            AlertDialog.Builder alert = new AlertDialog.Builder(CloudsActivity.this);
                            alert.setTitle("Invalid Input");
                            alert.setMessage("Start Time could not be later than End Time.");
                            alert.setPositiveButton("OK", null);
                            alert.show();
                        }else {
                            mTextViewStrongFrom.setText(String.format("%02d:%02d", hour, min));
                        }
                    }
                });
                timePickerDialogFragment.show(getFragmentManager(), "timepicker");
            }

        });

        // Strong end: the picked time is compared against the strong start shown, just as the soft
        // end is.
        mTextViewStrongTo = (TextView)findViewById(R.id.cloud_set_time_end_2);
        mTextViewStrongTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("hour" , c.get(c.HOUR_OF_DAY));
                bundle.putInt("min",c.get(c.MINUTE));
                final TimePickerDialogFragment timePickerDialogFragment = TimePickerDialogFragment.getInstance(bundle, new TimePickerDialogFragment.TimePicketDialogFragmentCallback() {
                    @Override
                    public void onSetTime(TimePickerDialogFragment fragment, TimePicker view, int hour, int min) {
                        String[] separated = mTextViewStrongFrom.getText().toString().split(":");
                        Integer timeFrom1 = Integer.parseInt(separated[0])*3600+Integer.parseInt(separated[1])*60;
                        Integer timeFrom2 = hour*3600+min*60;
                        if(timeFrom1 > timeFrom2){
                            AlertDialog.Builder alert = new AlertDialog.Builder(CloudsActivity.this);
                            alert.setTitle("Invalid Input");
                            alert.setMessage("Start Time could not be later than End Time.");
                            alert.setPositiveButton("OK", null);
                            alert.show();
                        }else {
                            mTextViewStrongTo.setText(String.format("%02d:%02d", hour, min));
                        }
                    }
                });
                timePickerDialogFragment.show(getFragmentManager(), "timepicker");
            }

        });
        // Gives all four times their first text after every listener exists. The pickers and the
        // send button parse these views, so each must hold "HH:mm" before any click. onResume may
        // then replace them with saved values.
        mTextViewSoftFrom.setText(String.format("%02d:%02d", 00, 00));
        mTextViewSoftTo.setText(String.format("%02d:%02d", 00, 00));
        mTextViewStrongFrom.setText(String.format("%02d:%02d", 00, 00));
        mTextViewStrongTo.setText(String.format("%02d:%02d", 00, 00));

        mBtnSend = (Button)findViewById(R.id.btn_cloud_send);
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMode();
                // The settings sent are kept for loadPreference when the screen opens again.
                saveProgram(null);
                String[] softStartTime = mTextViewSoftFrom.getText().toString().split(":");
                String[] softEndTime = mTextViewSoftTo.getText().toString().split(":");
                String[] strongStartTime = mTextViewStrongFrom.getText().toString().split(":");
                String[] strongEndTime = mTextViewStrongTo.getText().toString().split(":");
                // Each time becomes seconds since midnight, hours times 3600 plus minutes times
                // 60, with seconds always zero. A soft period of 08:30–17:00 gives 30600 and
                // 61200, so valTime starts with "00007788" followed by "0000EF10".
                Integer timeFrom = Integer.parseInt(softStartTime[0])*3600 + Integer.parseInt(softStartTime[1])*60;
                Integer timeTo = Integer.parseInt(softEndTime[0])*3600 + Integer.parseInt(softEndTime[1])*60;
                Integer timeFrom2 = Integer.parseInt(strongStartTime[0])*3600 + Integer.parseInt(strongStartTime[1])*60;
                Integer timeTo2 = Integer.parseInt(strongEndTime[0])*3600 + Integer.parseInt(strongEndTime[1])*60;
                // Four 8-digit hex values in seconds of the day: soft start/end, strong start/end
                String valTime = String.format("%08X",timeFrom) + String.format("%08X",timeTo) + String.format("%08X",timeFrom2) + String.format("%08X",timeTo2);
                // Device target: both commands carry the id in Command.device and go through
                // setBatchMibVar.
                if(mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_DEVICE) {
                    ArrayList<Command> commands = new ArrayList<>();
                    Command command = new Command();
                    command.device = mGroupAndDevicesId;
                    command.mib = "RgbwClouds";
                    command.var = "CloudTime";
                    command.val = valTime;
                    commands.add(command);

                    command = new Command();
                    command.device = mGroupAndDevicesId;
                    command.mib = "RgbwClouds";
                    command.var = "CloudMode";
                    // getMode reads the same selection state that saveProgram stored moments
                    // earlier, so the mode sent equals the mode saved.
                    command.val = getMode();
                    commands.add(command);

                    DeviceManager.sharedInstance().setBatchMibVar(commands, new DeviceManager.SetBatchMibVarCallback() {
                        @Override
                        public void setBatchMibVarSuccess(ArrayList<Command> failedCommands) {
                                // The success alert is posted with runOnUiThread, so the dialog is
                                // built on the UI thread whichever thread delivers the callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog.Builder alert = new AlertDialog.Builder(CloudsActivity.this);
                                        alert.setTitle("Success");
                                        alert.setMessage("Command sent");
                                        alert.setPositiveButton("OK", null);
                                        alert.show();
                                    }
                                });
                        }

                        @Override
                        public void setBatchMibVarFail() {
                        }
                        });
                                    }
                // Group target: the id goes into Command.group, and the batch goes through
                // setBatchMibVarByGroup with its own callback type.
                if(mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_GROUP) {
                    ArrayList<Command> commands = new ArrayList<>();
                    Command command = new Command();
                    command.group = mGroupAndDevicesId;
                    command.mib = "RgbwClouds";
                    command.var = "CloudTime";
                    command.val = valTime;
                    commands.add(command);

                    command = new Command();
                    command.group = mGroupAndDevicesId;
                    command.mib = "RgbwClouds";
                    command.var = "CloudMode";
                    command.val = getMode();
                    commands.add(command);

                    DeviceManager.sharedInstance().setBatchMibVarByGroup(commands, new DeviceManager.SetBatchMibVarByGroupCallback() {
                        @Override
                        public void setBatchMibVarByGroupSuccess(ArrayList<Command> failedCommands) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(CloudsActivity.this);
                                    alert.setTitle("Success");
                                    alert.setMessage("Command sent");
                                    alert.setPositiveButton("OK", null);
                                    alert.show();
                                }
                            });
                        }

                        @Override
                        public void setBatchMibVarByGroupFail() {
                        }
                    });
                }
                // All target: the commands set neither device nor group, and they are sent with
                // setBatchMibVar as in the device case.
                if(mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_ALL) {
                    ArrayList<Command> commands = new ArrayList<>();
                    Command command = new Command();
                    command.mib = "RgbwClouds";
                    command.var = "CloudTime";
                    command.val = valTime;
                    commands.add(command);

                    command = new Command();
                    command.mib = "RgbwClouds";
                    command.var = "CloudMode";
                    command.val = getMode();
                    commands.add(command);

                    DeviceManager.sharedInstance().setBatchMibVar(commands, new DeviceManager.SetBatchMibVarCallback() {
                        @Override
                        public void setBatchMibVarSuccess(ArrayList<Command> failedCommands) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog.Builder alert = new AlertDialog.Builder(CloudsActivity.this);
                                        alert.setTitle("Success");
                                        alert.setMessage("Command sent");
                                        alert.setPositiveButton("OK", null);
                                        alert.show();
                                    }
                                });
                        }

                        @Override
                        public void setBatchMibVarFail() {
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs after onCreate and on every return to the screen. Saved values therefore replace
        // the 00:00 defaults, and also any values loaded from a device before the pause.
        loadPreference();
    }

    /**
     * Fills the views from a device's RgbwClouds values. It expects CloudTime in the same
     * 32-hex-digit layout the send button builds.
     */
    private void loadCloudData(Device device) {
        if(device == null) {
            return;
        }

        String cloudData = device.getMibVar("RgbwClouds", "CloudTime", "");

        // A CloudTime that is shorter or empty leaves every view untouched, the times and the mode
        // alike. Characters beyond the first 32 are ignored.
        if(cloudData.length() < 32) {
            return;
        }

        // Each 8-digit chunk is parsed in base 16, so "00007788" becomes 30600 and is shown as
        // 08:30. A non-hex chunk, or one above 7FFFFFFF, makes parseInt throw
        // NumberFormatException.
        Integer timeFrom = Integer.parseInt(cloudData.substring(0, 8), 16);
        Integer timeTo = Integer.parseInt(cloudData.substring(8, 16), 16);
        Integer timeFrom2 = Integer.parseInt(cloudData.substring(16, 24), 16);
        Integer timeTo2 = Integer.parseInt(cloudData.substring(24, 32), 16);
        mTextViewSoftFrom.setText(userTimeStringForTimeStamp(timeFrom));
        mTextViewSoftTo.setText(userTimeStringForTimeStamp(timeTo));
        mTextViewStrongFrom.setText(userTimeStringForTimeStamp(timeFrom2));
        mTextViewStrongTo.setText(userTimeStringForTimeStamp(timeTo2));
        // CloudMode defaults to "0" when missing; a non-numeric value makes parseInt throw.
        String CloudMode = device.getMibVar("RgbwClouds", "CloudMode", "0");
        Integer cloudMode = Integer.parseInt(CloudMode);
        // The mode adds 2 when soft is on and 1 when strong is on, so 3 means both, 1 strong only,
        // 2 soft only and 0 neither. Any other value selects both Off views.
        switch (cloudMode) {
            case 0:
                mTextViewSoftOn.setSelected(false);
                mTextViewSoftOff.setSelected(true);
                mTextViewStrongOn.setSelected(false);
                mTextViewStrongOff.setSelected(true);
                break;
            case 1:
                mTextViewSoftOn.setSelected(false);
                mTextViewSoftOff.setSelected(true);
                mTextViewStrongOn.setSelected(true);
                mTextViewStrongOff.setSelected(false);
                break;
            case 2:
                mTextViewSoftOn.setSelected(true);
                mTextViewSoftOff.setSelected(false);
                mTextViewStrongOn.setSelected(false);
                mTextViewStrongOff.setSelected(true);
                break;
            case 3:
                mTextViewSoftOn.setSelected(true);
                mTextViewSoftOff.setSelected(false);
                mTextViewStrongOn.setSelected(true);
                mTextViewStrongOff.setSelected(false);
                break;
            default:
                mTextViewSoftOn.setSelected(false);
                mTextViewSoftOff.setSelected(true);
                mTextViewStrongOn.setSelected(false);
                mTextViewStrongOff.setSelected(true);
                break;
        }
                
    }

    /**
     * Converts seconds since midnight to "HH:mm" and drops any leftover seconds. For 30600 this
     * gives 8 hours and 510 % 60 = 30 minutes, so "08:30". Values of 86400 or more give hours of
     * 24 or above.
     */
    private String userTimeStringForTimeStamp(Integer time){
        Integer hours = time / 60 / 60;
        Integer minutes = time / 60 % 60;
        return String.format("%02d:%02d", hours, minutes);
    }

    /**
     * Restores what saveProgram last stored. Before the first send none of these keys exist, and
     * getString returns its defaults.
     */
    private void loadPreference(){
        SharedPreferences settings = getSharedPreferences("CloudPrefs",MODE_PRIVATE);
        String softStartTime = settings.getString("Soft Start Time", "");
        String softEndTime = settings.getString("Soft End Time", "");
        String strongStartTime = settings.getString("Strong Start Time", "");
        String strongEndTime = settings.getString("Strong End Time", "");
        String modeString = settings.getString("mode", "");

        // Each view is changed only when its key returned stored text; otherwise it keeps its
        // current text.
        if(softStartTime != ""){
            mTextViewSoftFrom.setText(softStartTime);
        }

        if(softEndTime != ""){
            mTextViewSoftTo.setText(softEndTime);
        }
        if(strongStartTime != ""){
            mTextViewStrongFrom.setText(strongStartTime);
        }
        if(strongEndTime != ""){
            mTextViewStrongTo.setText(strongEndTime);
        }
        // Uses the same mode table as loadCloudData, with the mode held as a string.
        if(modeString != ""){
            switch (modeString){
                case "0":
                    mTextViewSoftOn.setSelected(false);
                    mTextViewSoftOff.setSelected(true);
                    mTextViewStrongOn.setSelected(false);
                    mTextViewStrongOff.setSelected(true);
                    break;
                case "1":
                    mTextViewSoftOn.setSelected(false);
                    mTextViewSoftOff.setSelected(true);
                    mTextViewStrongOn.setSelected(true);
                    mTextViewStrongOff.setSelected(false);
                    break;
                case "2":
                    mTextViewSoftOn.setSelected(true);
                    mTextViewSoftOff.setSelected(false);
                    mTextViewStrongOn.setSelected(false);
                    mTextViewStrongOff.setSelected(true);
                    break;
                case "3":
                    mTextViewSoftOn.setSelected(true);
                    mTextViewSoftOff.setSelected(false);
                    mTextViewStrongOn.setSelected(true);
                    mTextViewStrongOff.setSelected(false);
                    break;
                default:
                    mTextViewSoftOn.setSelected(false);
                    mTextViewSoftOff.setSelected(true);
                    mTextViewStrongOn.setSelected(false);
                    mTextViewStrongOff.setSelected(true);
                    break;
            }
        }else{
            // Without a stored mode, each Off view is selected unless its On view already is,
            // so a choice made before a pause is kept.
            mTextViewSoftOff.setSelected(!mTextViewSoftOn.isSelected());
            mTextViewStrongOff.setSelected(!mTextViewStrongOn.isSelected());
        }
    }

    /**
     * Stores the four time texts and the current mode under "CloudPrefs". commit writes them
     * synchronously, before the send listener builds any command, so they are saved whatever the
     * send outcome.
     */
    private void saveProgram(Program program)
    {
        SharedPreferences.Editor editor = getSharedPreferences("CloudPrefs", MODE_PRIVATE).edit();
        editor.putString("Soft Start Time", mTextViewSoftFrom.getText().toString());
        editor.putString("Soft End Time", mTextViewSoftTo.getText().toString());
        editor.putString("Strong Start Time", (mTextViewStrongFrom.getText().toString()));
        editor.putString("Strong End Time", mTextViewStrongTo.getText().toString());
        editor.putString("mode", getMode());
        editor.commit();
    }

        /**
         * Maps the selection state to the mode string, adding 2 for soft on and 1 for strong on.
         * The branches are tested in order. Any state in which a pair has neither view selected
         * matches none of the first four branches and returns "1".
         */
        private String getMode(){
            if(mTextViewSoftOn.isSelected() && mTextViewStrongOn.isSelected()){
                return "3";
            }else if(mTextViewStrongOn.isSelected() && mTextViewSoftOff.isSelected()){
                return "1";
            }else if(mTextViewStrongOff.isSelected() && mTextViewSoftOff.isSelected()){
                return "0";
            }else if(mTextViewStrongOff.isSelected() && mTextViewSoftOn.isSelected()){
                return "2";
            }else{
                return "1";
            }
        }

    @Override
    public void onDevicesSelected(DeviceAndGroupHListFragment.ViewHolder item) {
        mGroupAndDevicesId = item.id;
        mGroupAndDevicesType = item.type;
        mDeviceAndGroupHListFragment.setSelectedDevice(item.name);
        loadCloudData(item.device);
    }
}
