/*
 * Lets the user pick a device, a group or all lamps from a horizontal list, then send quick
 * settings to that target. Each selection arrives through onDevicesSelected, which stores the
 * target id and type in two fields that every button handler reads later, and passes them to the
 * control fragment. The demo link opens a two-field dialog. Its positive button sends a batch of
 * three RgbwDemoMode commands, and its negative button sends a single stop command. The list link
 * starts ProgramListActivity for a result, and onActivityResult turns the chosen label into four
 * values through setList and hands them to the control fragment.
 */
package com.solrero.orphek;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldetec.lt_adapter.core.DeviceManager;
import com.meldetec.lt_adapter.data.Command;
import com.solrero.orphek.fragment.DeviceAndGroupHListFragment;
import com.solrero.orphek.fragment.InputDialogTwoInputFragment;
import com.solrero.orphek.fragment.QuickSetControlFragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements the list fragment's callback so that fragment can report each selection back here.
 * Until the first report, the handlers use the initial empty id and type 0.
 */
public class QuickSetActivity extends BaseFragmentActivity implements DeviceAndGroupHListFragment.DeviceAndGroupHListFragmentCallback {
    private static final String TAG = "QuickSetActivity";

    /**
     * Request code passed when starting the mode list; onActivityResult only acts on a result that
     * carries this code.
     */
    private static final int INTENT_CODE_LIST = 1;

    private QuickSetControlFragment mQuickSetControlFragment = null;
    private DeviceAndGroupHListFragment mDeviceAndGroupHListFragment = null;

    /**
     * Target of every command sent from this screen: a device id or a group id, depending on
     * mGroupAndDevicesType. It is sent unchanged, so before any selection it is the empty string.
     */
    private String mGroupAndDevicesId = "";
    /**
     * Compared against the list fragment's TYPE_DEVICE, TYPE_GROUP and TYPE_ALL constants to
     * choose between device-addressed, group-addressed and empty-id commands.
     */
    private int mGroupAndDevicesType = 0;

    /**
     * Last four values produced by setList from the chosen mode. It starts as four zeros and is
     * replaced with a new array on each result, never edited in place.
     */
    private int[] selectedModeValue = new int[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_set);
        // Both fragments are looked up in the inflated layout, so setContentView must run first.
        // The calls below and in onDevicesSelected assume both ids exist in activity_quick_set.
        mQuickSetControlFragment = (QuickSetControlFragment) getSupportFragmentManager().findFragmentById(R.id.frag_quick_set_control);
        mDeviceAndGroupHListFragment = (DeviceAndGroupHListFragment) getSupportFragmentManager().findFragmentById(R.id.frag_hlist);
        //By default set the ALL list
        mDeviceAndGroupHListFragment.setSelectedDevice("All");
        txt_demo = (TextView) findViewById(R.id.txt_demo);
        txt_demo.setOnClickListener(new View.OnClickListener() { // demo
            @Override
            public void onClick(View v) {
                // These keys configure the two-input dialog. Its positive button shows the OK text
                // and its negative button the cancel-demo text, which the callback below treats as
                // the stop action.
                Bundle args = new Bundle();
                args.putString("title",getString(R.string.quickset_demo_title));
                args.putString("description1", getString(R.string.quickset_demo_description_1));
                args.putString("description2",getString(R.string.quickset_demo_description_2));
                args.putString("btn_positive",getString(R.string.msg_ok));
                args.putString("btn_negative",getString(R.string.msg_cancel_demo));
                args.putInt("message_type", 2);
                InputDialogTwoInputFragment.getInstance(args, new InputDialogTwoInputFragment.InputDialogTwoInputFragmentCallback() {
                    @Override
                    public void onClickPositiveButton(InputDialogTwoInputFragment dialog, DialogInterface dialogInterface, EditText text1, EditText text2, int id) {
                        try {
                            boolean canStart = true;
                            // If either field fails to parse (empty, spaces, non-digits or beyond
                            // int range), canStart is cleared, so nothing is sent and the input is
                            // dropped silently.
                            String durationTime_str = text1.getText().toString();
                            // The int form of the duration is used only for the range checks
                            // below; the command carries durationTime_str.
                            int durationTime = 0;
                            try {
                                durationTime = Integer.parseInt(durationTime_str);
                            } catch (Exception e) {
                                canStart = false;
                            }
                            String maxPercentage_str = text2.getText().toString();
                            int maxPercentage = 0;
                            try {
                                maxPercentage = Integer.parseInt(maxPercentage_str);
                            } catch (Exception e) {
                                canStart = false;
                            }
                            if(canStart){
                                // Clamping replaces only the string form of the duration, so
                                // in-range input is sent exactly as typed. For example "0045"
                                // parses to 45 and is sent as "0045", while "500" becomes "300"
                                // and "-3" becomes "1".
                                if(durationTime > 300){ durationTime_str = "300"; }      // Duration must be between 1 and 300
                                if(durationTime < 1) { durationTime_str = "1"; }
                                // The percentage is clamped as an int and turned into text with
                                // +"" when the command is built, so 5 is sent as "10" and 250 as
                                // "100".
                                if(maxPercentage > 100){ maxPercentage = 100; }   // Max percentage must be between 10% and 100%
                                if(maxPercentage < 10){ maxPercentage = 10; }

                                // Commands are added in the order Time, MaxLevel, StartDemo, and
                                // the list goes to the batch call in that order.
                                ArrayList<Command> cmds = new ArrayList<>();


                                // A device target addresses each of the three commands through its
                                // device field.
                                if(mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_DEVICE){
                                    Command cmdDemoTime = new Command();     //Set the overall time of the demo
                                    cmdDemoTime.device = mGroupAndDevicesId;
                                    cmdDemoTime.mib = "RgbwDemoMode";
                                    cmdDemoTime.var = "Time";
                                    cmdDemoTime.val = durationTime_str;
                                    cmds.add(cmdDemoTime);
                                    Command cmdDemoLevel = new Command();     //Set the max level of the demo
                                    cmdDemoLevel.device = mGroupAndDevicesId;
                                    cmdDemoLevel.mib = "RgbwDemoMode";
                                    cmdDemoLevel.var = "MaxLevel";
                                    cmdDemoLevel.val = maxPercentage+"";
                                    cmds.add(cmdDemoLevel);
                                    Command cmdDemo = new Command();     //Start the demo command of the lamp
                                    cmdDemo.device = mGroupAndDevicesId;
                                    cmdDemo.mib = "RgbwDemoMode";
                                    cmdDemo.var = "StartDemo";
                                    cmdDemo.val = "1";
                                    cmds.add(cmdDemo);
                                }
                                // A group target fills the group field instead of device, and the
                                // list is later sent through the by-group batch call.
                                if(mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_GROUP){
                                    Command cmdDemoTime = new Command();     //Set the overall time of the demo
                                    cmdDemoTime.group = mGroupAndDevicesId;
                                    cmdDemoTime.mib = "RgbwDemoMode";
                                    cmdDemoTime.var = "Time";
                                    cmdDemoTime.val = durationTime_str;
                                    cmds.add(cmdDemoTime);
                                    Command cmdDemoLevel = new Command();     //Set the max level of the demo
                                    cmdDemoLevel.group = mGroupAndDevicesId;
                                    cmdDemoLevel.mib = "RgbwDemoMode";
                                    cmdDemoLevel.var = "MaxLevel";
                                    cmdDemoLevel.val = maxPercentage+"";
                                    cmds.add(cmdDemoLevel);
                                    Command cmdDemo = new Command();     //Start the demo command of the lamp
                                    cmdDemo.group = mGroupAndDevicesId;
                                    cmdDemo.mib = "RgbwDemoMode";
                                    cmdDemo.var = "StartDemo";
                                    cmdDemo.val = "1";
                                    cmds.add(cmdDemo);
                                }
                                // For all lamps the device field is the empty string. The start
                                // value comes from DEMO_START, which equals the "1" used in the
                                // other two branches.
                                if(mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_ALL){
                                    Command cmdDemoTime = new Command();     //Set the overall time of the demo
                                    cmdDemoTime.device = "";
                                    cmdDemoTime.mib = "RgbwDemoMode";
                                    cmdDemoTime.var = "Time";
                                    cmdDemoTime.val = durationTime_str;
                                    cmds.add(cmdDemoTime);
                                    Command cmdDemoLevel = new Command();     //Set the max level of the demo
                                    cmdDemoLevel.device = "";
                                    cmdDemoLevel.mib = "RgbwDemoMode";
                                    cmdDemoLevel.var = "MaxLevel";
                                    cmdDemoLevel.val = maxPercentage+"";
                                    cmds.add(cmdDemoLevel);
                                    Command cmdDemo = new Command();     //Start the demo command of the lamp
                                    cmdDemo.device = "";
                                    cmdDemo.mib = "RgbwDemoMode";
                                    cmdDemo.var = "StartDemo";
                                    cmdDemo.val = DEMO_START;
                                    cmds.add(cmdDemo);
                                }
                                // Every type other than TYPE_GROUP goes through the per-device
                                // batch call, including TYPE_ALL with its empty device id. A type
                                // that matches none of the three branches sends an empty list
                                // here.
                                if(mGroupAndDevicesType != DeviceAndGroupHListFragment.TYPE_GROUP) {
                                    DeviceManager.sharedInstance().setBatchMibVar(cmds, new DeviceManager.SetBatchMibVarCallback() {
                                        @Override
                                        public void setBatchMibVarSuccess(ArrayList<Command> commands) {
                                            // runOnUiThread makes the success dialog build and
                                            // show on the main thread, whichever thread the
                                            // callback arrives on. Both batch paths show the same
                                            // text.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(QuickSetActivity.this);
                                                    alertDialogBuilder.setTitle("Success");
                                                    alertDialogBuilder.setMessage("Demo Start!");
                                                    alertDialogBuilder.setPositiveButton("OK", null);
                                                    alertDialogBuilder.show();
                                                }
                                            });
                                        }

                                        // A failed batch shows nothing, so the user gets no
                                        // feedback in that case.
                                        @Override
                                        public void setBatchMibVarFail() {

                                        }
                                    });
                                } else {
                                    // Group commands use the by-group batch call with the
                                    // group-addressed list built above.
                                    DeviceManager.sharedInstance().setBatchMibVarByGroup(cmds, new DeviceManager.SetBatchMibVarByGroupCallback() {
                                        @Override
                                        public void setBatchMibVarByGroupSuccess(ArrayList<Command> list) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(QuickSetActivity.this);
                                                    alertDialogBuilder.setTitle("Success");
                                                    alertDialogBuilder.setMessage("Demo Start!");
                                                    alertDialogBuilder.setPositiveButton("OK", null);
                                                    alertDialogBuilder.show();
                                                }
                                            });
                                        }

                                        @Override
                                        public void setBatchMibVarByGroupFail() {

                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onClickNegativeButton(InputDialogTwoInputFragment dialog, DialogInterface dialogInterface, EditText text1, EditText text2, int id) {
                        // The negative button stops the demo with one StartDemo = DEMO_STOP write
                        // rather than a batch. It picks the target by the same type rules as the
                        // start path.
                        if(mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_DEVICE) {
                            DeviceManager.sharedInstance().setMibVar(mGroupAndDevicesId, "RgbwDemoMode", "StartDemo", DEMO_STOP, new DeviceManager.SetMibVarCallback() {
                                @Override
                                public void setMibVarSuccess(Command command) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(QuickSetActivity.this);
                                            alertDialogBuilder.setTitle("Success");
                                            alertDialogBuilder.setMessage("Demo Stop!");
                                            alertDialogBuilder.setPositiveButton("OK", null);
                                            alertDialogBuilder.show();
                                        }
                                    });
                                }

                                @Override
                                public void setMibVarFail() {

                                }
                            });
                        }
                        // A group stop goes through the by-group single write with the stored
                        // group id.
                        if(mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_GROUP){
                            DeviceManager.sharedInstance().setMibVarByGroup(mGroupAndDevicesId, "RgbwDemoMode", "StartDemo", DEMO_STOP, new DeviceManager.SetMibVarByGroupCallback() {
                                @Override
                                public void setMibVarByGroupSuccess(Command command) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(QuickSetActivity.this);
                                            alertDialogBuilder.setTitle("Success");
                                            alertDialogBuilder.setMessage("Demo Stop!");
                                            alertDialogBuilder.setPositiveButton("OK", null);
                                            alertDialogBuilder.show();
                                        }
                                    });
                                }

                                @Override
                                public void setMibVarByGroupFail() {

                                }
                            });
                        }
                        // The all-lamps stop uses the per-device write with an empty device id,
                        // matching the empty device field used when starting the demo for all.
                        if(mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_ALL) {
                            DeviceManager.sharedInstance().setMibVar("", "RgbwDemoMode", "StartDemo", DEMO_STOP, new DeviceManager.SetMibVarCallback() {
                                @Override
                                public void setMibVarSuccess(Command command) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(QuickSetActivity.this);
                                            alertDialogBuilder.setTitle("Success");
                                            alertDialogBuilder.setMessage("Demo Stop!");
                                            alertDialogBuilder.setPositiveButton("OK", null);
                                            alertDialogBuilder.show();
                                        }
                                    });
                                }

                                @Override
                                public void setMibVarFail() {

                                }
                            });
                        }
                    }
                }).show(QuickSetActivity.this.getSupportFragmentManager(),"inputdialog");
            }
        });
        // The mode list opens in a separate activity, and the chosen label comes back through
        // onActivityResult under INTENT_CODE_LIST.
        txt_list = (TextView) findViewById(R.id.txt_list);
        txt_list.setOnClickListener(new View.OnClickListener() { // list
            @Override
            public void onClick(View v) {
                Intent listIntent = new Intent(QuickSetActivity.this, ProgramListActivity.class);
                // Each label must match a case in setList character for character, including the
                // different capitals in "Full spec." and "Full Spec.". A label with no matching
                // case falls back to the Actinic Violet values.
                String[] items = new String[]{"Actinic Violet", "Actinic Deep Blue", "Clear Blue", "Actinic Full Spec",
                        "Full spec. 25K","Full spec. 20K", "Full spec. 14K", "Full Spec. 10K","Maintenance"};
                listIntent.putStringArrayListExtra("list", new ArrayList<String>(Arrays.asList(items)));
                listIntent.putExtra("title","Choose the mode");
                // Starting the list for a result is what brings the picked entry back with this
                // request code.
                Util.moveToActivityForResult(QuickSetActivity.this, listIntent, INTENT_CODE_LIST);
            }
        });
        // The back button only delegates to the standard back handling.
        back_btn = (ImageButton) findViewById(R.id.btn_back);
        back_btn.setOnClickListener(new View.OnClickListener() { // back
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        txt_program = (TextView) findViewById(R.id.txt_program);
        txt_program.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes RgbwWorkMode/RedMode = "0" to mGroupAndDevicesId, through the group call for
                // a group and the per-device call otherwise. On success it only shows the sent
                // message.
                class ProgramModeCallback implements DeviceManager.SetMibVarCallback, DeviceManager.SetMibVarByGroupCallback {
                    @Override
                    public void setMibVarSuccess(Command command) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Util.showCommandSentMsg(QuickSetActivity.this);
                            }
                        });
                    }
                    @Override
                    public void setMibVarFail() {
                    }
                    @Override
                    public void setMibVarByGroupSuccess(Command command) {
                        // Group success reuses the device success path, so both show the same sent
                        // message on the main thread.
                        setMibVarSuccess(command);
                    }
                    @Override
                    public void setMibVarByGroupFail() {
                    }
                }
                // Only TYPE_GROUP takes the group call. TYPE_ALL and TYPE_DEVICE both use the
                // per-device call with mGroupAndDevicesId, which is whatever id the list fragment
                // last reported.
                if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_GROUP) {
                    DeviceManager.sharedInstance().setMibVarByGroup(mGroupAndDevicesId, "RgbwWorkMode", "RedMode", "0", new ProgramModeCallback());
                } else {
                    DeviceManager.sharedInstance().setMibVar(mGroupAndDevicesId, "RgbwWorkMode", "RedMode", "0", new ProgramModeCallback());
                }
            }
        });
    }

    /**
     * Called by the list fragment when an entry is tapped. It stores the entry's id and type for
     * later commands, marks the entry selected by name and gives the control fragment the new
     * target, so both fragments and this activity use the same one.
     */
    @Override
    public void onDevicesSelected(DeviceAndGroupHListFragment.ViewHolder poVH){
        mGroupAndDevicesId = poVH.id;
        mGroupAndDevicesType = poVH.type;
        mDeviceAndGroupHListFragment.setSelectedDevice(poVH.name);
        mQuickSetControlFragment.updateDeviceAndGroup(mGroupAndDevicesType, mGroupAndDevicesId, poVH.device);
    }

    /**
     * Values written to RgbwDemoMode/StartDemo: DEMO_START only when starting for all lamps, and
     * DEMO_STOP in all three stop paths.
     */
    public static final String DEMO_START = "1";
    public static final String DEMO_STOP = "0";
    /**
     * Bound in onCreate and used there only to attach click handlers.
     */
    TextView txt_demo, txt_list, txt_program;
    ImageButton back_btn;
    /**
     * Maps a mode label to a four-element value array by exact string match; for example "Actinic
     * Deep Blue" gives {0,102,255,0}. Each call returns a new array, so the caller can keep it
     * without sharing it.
     */
    private int[] setList(String mode){
        switch (mode){
            case "Actinic Violet":
                return new int[]{0,0,255,0};
            case "Actinic Deep Blue":
                return new int[]{0,102,255,0};
            case "Clear Blue":
                return new int[]{0,255,0,0};
            case "Actinic Full Spec":
                return new int[]{0,102,255,102};
            case "Full spec. 25K":
                return new int[]{153,255,255,102};
            case "Full spec. 20K":
                return new int[]{153,255,255,153};
            case "Full spec. 14K":
                return new int[]{204,255,255,204};
            case "Full Spec. 10K":
                return new int[]{255,128,255,255};
            case "Maintenance":
                return new int[]{77,204,204,77};
        }
        // Any label without a case gets the same values as "Actinic Violet".
        return new int[]{0,0,255,0};
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Cancelled or other results leave selectedModeValue and the control fragment unchanged.
        if(resultCode == RESULT_OK){
            if(requestCode == INTENT_CODE_LIST){
                // Reads the label stored under the key "selectedMode" and turns it into values
                // through setList; for example "Maintenance" becomes {77,204,204,77}, and the
                // control fragment receives that array.
                Bundle b = data.getExtras();
                String selectedMode = b.getString("selectedMode");
                selectedModeValue = setList(selectedMode);
                mQuickSetControlFragment.updateData(selectedModeValue);
            }
        }
    }
}
