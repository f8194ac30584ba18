/*
 * Lets the user pick a program of red, green, blue and white curves, edit it in
 * ProgramControlFragment and send it to one device, one group or all devices. onCreate fills
 * mProgramList with eight presets parsed from raw CSV resources plus any programs fetched through
 * DeviceManager, then shows "Slow Acclimation" and wires the channel tabs and buttons. The preset
 * label opens ListActivity, and onActivityResult either selects the returned program or deletes
 * it. Send pushes the fragment's current program at once if it matches a stored one; otherwise a
 * name dialog runs first and onDialogPositiveClick saves, stores and sends it. The send target
 * lives in mGroupAndDevicesId and mGroupAndDevicesType, which onDevicesSelected sets and
 * CloudsActivity receives.
 */
package com.solrero.orphek;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldetec.lt_adapter.core.DeviceManager;
import com.meldetec.lt_adapter.data.Command;
import com.meldetec.lt_adapter.data.Program;
import com.solrero.orphek.fragment.DeviceAndGroupHListFragment;
import com.solrero.orphek.fragment.InputBoxDialogFragment;
import com.solrero.orphek.fragment.ProgramControlFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Receives target picks from the horizontal device list through
 * DeviceAndGroupHListFragmentCallback, and the typed program name through InputBoxDialogListener.
 */
public class ProgramActivity extends BaseFragmentActivity implements DeviceAndGroupHListFragment.DeviceAndGroupHListFragmentCallback, InputBoxDialogFragment.InputBoxDialogListener {

    private static final String TAG = "ProgramActivity";
    /**
     * Request code for the program chooser; onActivityResult only handles results that come back
     * with this code.
     */
    private static final int INTENT_CODE_LIST = 2;

    /**
     * Raw resource ids of the eight preset CSV files, one per preset name;
     * getTxtProgramByProgramName picks among them with a switch on the exact name.
     */
    private static int mShowAcclimationFile = R.raw.program_1_slow_acclimation;
    private static int mIncreaseCoralGrowth = R.raw.program_2_increased_coral_growth;
    private static int mCoralColor = R.raw.program_3_coral_color;
    private static int mMaintainingFastGrowth = R.raw.program_4_maintaining_fast_growth;
    private static int mCoralColorGrowth = R.raw.program_5_coral_color_growth;
    private static int mCoralFragging = R.raw.program_6_coral_fragging;
    private static int mRetailerShowroom = R.raw.program_7_retailer_showroom;
    private static int mLPSSothCorals = R.raw.program_8_lps_soft_corals;

    private ProgramControlFragment mProgramControlFragment = null;
    private DeviceAndGroupHListFragment mDeviceAndGroupHListFragment = null;

    private ImageButton mBtnBack;
    private Button mBtnSend;

    private TextView mTextCloud;
    private TextView mTextPreSetProgram;
    private TextView mTextViewCh1;
    private TextView mTextViewCh2;
    private TextView mTextViewCh3;
    private TextView mTextViewCh4;

    /**
     * Send target id, empty while the target is "All"; it is passed to CloudsActivity as
     * "deviceGroupId" and copied into each Command.
     */
    private String mGroupAndDevicesId;
    /**
     * One of the DeviceAndGroupHListFragment TYPE_ constants; sendDataToDeviceAndGroup chooses its
     * branch by this value.
     */
    private int mGroupAndDevicesType;

    /**
     * Program names and programs known to this screen; getProgramsFromDeviceAndTxt replaces both
     * lists, and the delete and name callbacks change them later.
     */
    public ArrayList<String> mProgramNameList = null;
    public ArrayList<Program> mProgramList = null;
    /**
     * Program last chosen or edited; the Send button reloads it from the fragment before using it.
     */
    public Program mSelectedProgram = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_program);

        // Empty lists so the fields are not null; getProgramsFromDeviceAndTxt swaps in its own
        // lists right after.
        mProgramNameList = new ArrayList<String>();
        mProgramList = new ArrayList<Program>();

        // Must run before the default lookup below, because getProgramByProgramName searches
        // mProgramList and the preset programs are added there within this call.
        getProgramsFromDeviceAndTxt();

        // get program control and device list fragments
        mProgramControlFragment = (ProgramControlFragment) getSupportFragmentManager().findFragmentById(R.id.frag_program_control);
        mDeviceAndGroupHListFragment = (DeviceAndGroupHListFragment) getSupportFragmentManager().findFragmentById(R.id.frag_hlist);
        // "All" matches the TYPE_ALL and empty id set just below, so the label and the send target
        // agree at start.
        mDeviceAndGroupHListFragment.setSelectedDevice("All");

        mGroupAndDevicesId = "";
        mGroupAndDevicesType = DeviceAndGroupHListFragment.TYPE_ALL;

        String defaultProgramName = "Slow Acclimation";
        // The default must be spelled exactly as in the preset arrays, or it will not match the
        // program built from the raw file.
        mSelectedProgram = ProgramUtil.getProgramByProgramName(defaultProgramName, mProgramList);

        mProgramControlFragment.setData(mSelectedProgram);
        // Channel 1 matches the first tab, which is marked selected further down.
        mProgramControlFragment.updateSelectedChannel(1);

        mTextCloud = (TextView) findViewById(R.id.txt_cloud);
        mTextCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProgramActivity.this, CloudsActivity.class);
                // CloudsActivity gets the same target this screen would send to, under the keys
                // "type" and "deviceGroupId".
                intent.putExtra("type", mGroupAndDevicesType);
                intent.putExtra("deviceGroupId", mGroupAndDevicesId);

                Util.moveToActivity(ProgramActivity.this, intent);
            }
        });

        mTextPreSetProgram = (TextView) findViewById(R.id.txt_pre_set_program);
        mTextPreSetProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same eight names, in the same spelling, as the switch in
                // getTxtProgramByProgramName and the list in getProgramsFromDeviceAndTxt.
                String[] defaultProgramArray = {
                        "Slow Acclimation",
                        "Increased Coral Growth",
                        "Coral Color",
                        "Maintaining Fast Growth",
                        "Coral Color Growth",
                        "Coral Fragging",
                        "Retailer Showroom",
                        "Lps Soft Corals"};
                final ArrayList<String> allProgramList = new ArrayList<String>(Arrays.asList(defaultProgramArray));
                // These are two separate copies. preSetProgramList stays at the eight presets,
                // while allProgramList also gets the device program names appended.
                final ArrayList<String> preSetProgramList = new ArrayList<String>(Arrays.asList(defaultProgramArray));

                // Program names are fetched again on each tap, and ListActivity opens only when
                // the fetch succeeds; on failure the tap has no visible effect.
                DeviceManager.sharedInstance().getPrograms(new DeviceManager.GetProgramsCallback() {
                    @Override
                    public void getProgramsSuccess(List<Program> programList) {
                        for (Program program : programList) {
                            allProgramList.add(program.programName);
                        }

                        Intent intent = new Intent(ProgramActivity.this, ListActivity.class);
                        // ListActivity gets the preset names alone and the full list that also
                        // holds the fetched program names.
                        intent.putStringArrayListExtra("preSetlist", preSetProgramList);
                        intent.putStringArrayListExtra("allList", allProgramList);
                        intent.putExtra( "title", "Choose a program");

                        // The answer comes back through onActivityResult with INTENT_CODE_LIST.
                        Util.moveToActivityForResult(ProgramActivity.this, intent, INTENT_CODE_LIST);
                    }

                    @Override
                    public void getProgramsFail() {

                    }
                });
            }
        });

        mBtnBack = (ImageButton) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mTextViewCh1 = (TextView) findViewById(R.id.txt_ch1);
        mTextViewCh2 = (TextView) findViewById(R.id.txt_ch2);
        mTextViewCh3 = (TextView) findViewById(R.id.txt_ch3);
        mTextViewCh4 = (TextView) findViewById(R.id.txt_ch4);

        // Each channel tab marks itself selected, clears the other three and tells the fragment
        // which channel, 1 to 4, to edit.
        mTextViewCh1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextViewCh1.setSelected(true);
                mTextViewCh2.setSelected(false);
                mTextViewCh3.setSelected(false);
                mTextViewCh4.setSelected(false);

                mProgramControlFragment.updateSelectedChannel(1);
            }
        });
        mTextViewCh2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextViewCh1.setSelected(false);
                mTextViewCh2.setSelected(true);
                mTextViewCh3.setSelected(false);
                mTextViewCh4.setSelected(false);

                mProgramControlFragment.updateSelectedChannel(2);
            }
        });
        mTextViewCh3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextViewCh1.setSelected(false);
                mTextViewCh2.setSelected(false);
                mTextViewCh3.setSelected(true);
                mTextViewCh4.setSelected(false);

                mProgramControlFragment.updateSelectedChannel(3);
            }
        });
        mTextViewCh4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextViewCh1.setSelected(false);
                mTextViewCh2.setSelected(false);
                mTextViewCh3.setSelected(false);
                mTextViewCh4.setSelected(true);

                mProgramControlFragment.updateSelectedChannel(4);
            }
        });

        // Matches updateSelectedChannel(1) in setup, so the highlighted tab and the edited channel
        // start out the same.
        mTextViewCh1.setSelected(true);

        mBtnSend = (Button) findViewById(R.id.btn_quick_set_send);
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the program as the user left it in the fragment, so sending uses edited
                // curves rather than the last chosen program.
                mSelectedProgram = mProgramControlFragment.getProgram();

                // A program that matches a stored one is sent at once; otherwise sending waits for
                // the name dialog, and onDialogPositiveClick both saves and sends.
                if (isExistInProgramList())
                {
                    sendDataToDeviceAndGroup();
                }
                else {
                    InputBoxDialogFragment inputBoxDialogFragment = new InputBoxDialogFragment();
                    // Opens with an empty text field; a blank answer becomes "Unnamed Program" in
                    // onDialogPositiveClick.
                    inputBoxDialogFragment.updateDialog("nameProgram", "Please name the program", "");
                    inputBoxDialogFragment.show(getFragmentManager(), "InputBoxDialogFragment");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Pushes mSelectedProgram to the fragment again on each resume, so the chart shows the
        // current selection after returning from CloudsActivity or ListActivity.
        mProgramControlFragment.setData(mSelectedProgram);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results are ignored, so backing out of the chooser leaves the current program
        // unchanged.
        if(resultCode == RESULT_OK){
            if(requestCode == INTENT_CODE_LIST){
                // The "type" extra decides between selecting and deleting; both read the program
                // name from "selectedMode".
                if (ListActivity.action_select_program.equals(data.getExtras().getString("type"))) {
                    // Looks up the name only in mProgramList, so the chosen program must be one
                    // this screen already loaded.
                    mSelectedProgram = ProgramUtil.getProgramByProgramName(data.getExtras().getString("selectedMode"), mProgramList);
                    mProgramControlFragment.setData(mSelectedProgram);
                    mProgramControlFragment.openChart();
                    // The label shows the name returned by ListActivity, not a field of the
                    // looked-up program.
                    mTextPreSetProgram.setText(data.getExtras().getString("selectedMode"));
                }
                if (ListActivity.action_delete_program.equals(data.getExtras().getString("type"))) {
                    Program program = ProgramUtil.getProgramByProgramName(data.getExtras().getString("selectedMode"), mProgramList);
                    // Deleting runs asynchronously; the local lists change only when
                    // deleteProgramSuccess is called.
                    deleteProgram(program);
                }
            }
        }

    }

    /**
     * Asks DeviceManager to delete the program; on success the returned program leaves both local
     * lists and the program list is requested again, while failure is ignored.
     */
    private void deleteProgram(final Program program) {
        DeviceManager.sharedInstance().deleteProgram(program, new DeviceManager.DeleteProgramCallback() {
            @Override
            public void deleteProgramSuccess(Program deletedProgram) {
                // Removes the instance the callback returns, and its name from the name list; a
                // preset name removed here comes back with the preset on the next onCreate.
                mProgramList.remove(deletedProgram);
                mProgramNameList.remove(deletedProgram.programName);
                // Requests programs again without a callback, so this activity's lists are not
                // reloaded from that answer.
                DeviceManager.sharedInstance().getPrograms(null);
            }
            @Override
            public void deleteProgramFail() {

            }
        });
    }

    /**
     * Stores the named program through DeviceManager.setProgram; on success the program list is
     * requested again without a callback, and failure is ignored.
     */
    private void saveProgram(Program program) {
        if (program.programName == "")
            program.programName = ProgramUtil.unknownProgramName;

        // Runs after the caller has already added the program locally and while it sends, so
        // neither waits for this store to finish.
        DeviceManager.sharedInstance().setProgram(program, new DeviceManager.SetProgramCallback() {
            @Override
            public void setProgramSuccess(Program program) {
                DeviceManager.sharedInstance().getPrograms(null);
            }

            @Override
            public void setProgramFail() {

            }
        });
    }

    /**
     * Splits only on the exact separator " , ", spaces included; for example "a , b" gives [a, b],
     * and the copy into ArrayList makes the fixed-size Arrays.asList result growable.
     */
    private List<String> stringToList(String s) {
        List<String> items = Arrays.asList(s.split(" , "));
        List<String> myList = new ArrayList<String>(items);

        return myList;
    }

    /**
     * Joins with a plain comma and no spaces; for example [a, b] gives "a,b".
     */
    private String listToString(List<String> list) {
        return TextUtils.join(",", list);
    }

    /**
     * True when compareProgram reports a match for any stored program; the loop checks every entry
     * without stopping early, and an empty list gives false.
     */
    private boolean isExistInProgramList() {
        boolean isInList = false;

        for (Program programFromList: mProgramList) {
            if (programFromList.compareProgram(mSelectedProgram)) {
                isInList = true;
            }
        }
        return isInList;
    }

    /**
     * Builds nine commands, a RgbwWorkMode RedMode value of "0" followed by the eight RgbwCurves
     * curves as hex strings, and sends them to the target type; a type other than device, group or
     * all sends nothing.
     */
    private void sendDataToDeviceAndGroup() {
        // A single device: each command carries its id in the device field and goes out through
        // setBatchMibVar.
        if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_DEVICE) {
            ArrayList<Command> commandList = new ArrayList<Command>();

            // The work-mode command is added first, ahead of the eight curve commands.
            Command command1 = new Command();
            command1.device = mGroupAndDevicesId;
            command1.mib = "RgbwWorkMode";
            command1.var = "RedMode";
            command1.val = "0";
            commandList.add(command1);

            Command command2 = new Command();
            command2.device = mGroupAndDevicesId;
            command2.mib = "RgbwCurves";
            command2.var = "RedCurve0";
            // Each curve goes out as the string from toHexString, the form that
            // Program.Curve.createFrom reads back in onDevicesSelected.
            command2.val = mSelectedProgram.redCurve0.toHexString();
            commandList.add(command2);

            Command command3 = new Command();
            command3.device = mGroupAndDevicesId;
            command3.mib = "RgbwCurves";
            command3.var = "RedCurve1";
            command3.val = mSelectedProgram.redCurve1.toHexString();
            commandList.add(command3);

            Command command4 = new Command();
            command4.device = mGroupAndDevicesId;
            command4.mib = "RgbwCurves";
            command4.var = "GreenCurve0";
            command4.val = mSelectedProgram.greenCurve0.toHexString();
            commandList.add(command4);

            Command command5 = new Command();
            command5.device = mGroupAndDevicesId;
            command5.mib = "RgbwCurves";
            command5.var = "GreenCurve1";
            command5.val = mSelectedProgram.greenCurve1.toHexString();
            commandList.add(command5);

            Command command6 = new Command();
            command6.device = mGroupAndDevicesId;
            command6.mib = "RgbwCurves";
            command6.var = "BlueCurve0";
            command6.val = mSelectedProgram.blueCurve0.toHexString();
            commandList.add(command6);

            Command command7 = new Command();
            command7.device = mGroupAndDevicesId;
            command7.mib = "RgbwCurves";
            command7.var = "BlueCurve1";
            command7.val = mSelectedProgram.blueCurve1.toHexString();
            commandList.add(command7);

            Command command8 = new Command();
            command8.device = mGroupAndDevicesId;
            command8.mib = "RgbwCurves";
            command8.var = "WhiteCurve0";
            command8.val = mSelectedProgram.whiteCurve0.toHexString();
            commandList.add(command8);

            Command command9 = new Command();
            command9.device = mGroupAndDevicesId;
            command9.mib = "RgbwCurves";
            command9.var = "WhiteCurve1";
            command9.val = mSelectedProgram.whiteCurve1.toHexString();
            commandList.add(command9);

            // Success may be reported off the UI thread, so the confirmation is posted with
            // runOnUiThread; failure shows nothing.
            DeviceManager.sharedInstance().setBatchMibVar(commandList, new DeviceManager.SetBatchMibVarCallback() {
                @Override
                public void setBatchMibVarSuccess(ArrayList<Command> commands) {
                    ProgramActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Util.showCommandSentMsg(ProgramActivity.this);
                        }
                    });
                }

                @Override
                public void setBatchMibVarFail() {

                }
            });

        }

        // A group: the same nine commands carry the id in the group field instead and go out
        // through setBatchMibVarByGroup.
        if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_GROUP) {
            ArrayList<Command> commands = new ArrayList<Command>();

            Command command1 = new Command();
            command1.group = mGroupAndDevicesId;
            command1.mib = "RgbwWorkMode";
            command1.var = "RedMode";
            command1.val = "0";
            commands.add(command1);

            Command command2 = new Command();
            command2.group = mGroupAndDevicesId;
            command2.mib = "RgbwCurves";
            command2.var = "RedCurve0";
            command2.val = mSelectedProgram.redCurve0.toHexString();
            commands.add(command2);

            Command command3 = new Command();
            command3.group = mGroupAndDevicesId;
            command3.mib = "RgbwCurves";
            command3.var = "RedCurve1";
            command3.val = mSelectedProgram.redCurve1.toHexString();
            commands.add(command3);

            Command command4 = new Command();
            command4.group = mGroupAndDevicesId;
            command4.mib = "RgbwCurves";
            command4.var = "GreenCurve0";
            command4.val = mSelectedProgram.greenCurve0.toHexString();
            commands.add(command4);

            Command command5 = new Command();
            command5.group = mGroupAndDevicesId;
            command5.mib = "RgbwCurves";
            command5.var = "GreenCurve1";
            command5.val = mSelectedProgram.greenCurve1.toHexString();
            commands.add(command5);

            Command command6 = new Command();
            command6.group = mGroupAndDevicesId;
            command6.mib = "RgbwCurves";
            command6.var = "BlueCurve0";
            command6.val = mSelectedProgram.blueCurve0.toHexString();
            commands.add(command6);

            Command command7 = new Command();
            command7.group = mGroupAndDevicesId;
            command7.mib = "RgbwCurves";
            command7.var = "BlueCurve1";
            command7.val = mSelectedProgram.blueCurve1.toHexString();
            commands.add(command7);

            Command command8 = new Command();
            command8.group = mGroupAndDevicesId;
            command8.mib = "RgbwCurves";
            command8.var = "WhiteCurve0";
            command8.val = mSelectedProgram.whiteCurve0.toHexString();
            commands.add(command8);

            Command command9 = new Command();
            command9.group = mGroupAndDevicesId;
            command9.mib = "RgbwCurves";
            command9.var = "WhiteCurve1";
            command9.val = mSelectedProgram.whiteCurve1.toHexString();
            commands.add(command9);

            DeviceManager.sharedInstance().setBatchMibVarByGroup(commands, new DeviceManager.SetBatchMibVarByGroupCallback() {
                @Override
                public void setBatchMibVarByGroupSuccess(ArrayList<Command> commands) {
                    ProgramActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Util.showCommandSentMsg(ProgramActivity.this);
                        }
                    });
                }

                @Override
                public void setBatchMibVarByGroupFail() {

                }
            });
        }

        // All devices: the same nine commands set the device field to "" rather than to an id, and
        // go out through setBatchMibVar.
        if (mGroupAndDevicesType == DeviceAndGroupHListFragment.TYPE_ALL) {
            ArrayList<Command> commandList = new ArrayList<Command>();

            Command command1 = new Command();
            command1.device = "";
            command1.mib = "RgbwWorkMode";
            command1.var = "RedMode";
            command1.val = "0";
            commandList.add(command1);

            Command command2 = new Command();
            command2.device = "";
            command2.mib = "RgbwCurves";
            command2.var = "RedCurve0";
            command2.val = mSelectedProgram.redCurve0.toHexString();
            commandList.add(command2);

            Command command3 = new Command();
            command3.device = "";
            command3.mib = "RgbwCurves";
            command3.var = "RedCurve1";
            command3.val = mSelectedProgram.redCurve1.toHexString();
            commandList.add(command3);

            Command command4 = new Command();
            command4.device = "";
            command4.mib = "RgbwCurves";
            command4.var = "GreenCurve0";
            command4.val = mSelectedProgram.greenCurve0.toHexString();
            commandList.add(command4);

            Command command5 = new Command();
            command5.device = "";
            command5.mib = "RgbwCurves";
            command5.var = "GreenCurve1";
            command5.val = mSelectedProgram.greenCurve1.toHexString();
            commandList.add(command5);

            Command command6 = new Command();
            command6.device = "";
            command6.mib = "RgbwCurves";
            command6.var = "BlueCurve0";
            command6.val = mSelectedProgram.blueCurve0.toHexString();
            commandList.add(command6);

            Command command7 = new Command();
            command7.device = "";
            command7.mib = "RgbwCurves";
            command7.var = "BlueCurve1";
            command7.val = mSelectedProgram.blueCurve1.toHexString();
            commandList.add(command7);

            Command command8 = new Command();
            command8.device = "";
            command8.mib = "RgbwCurves";
            command8.var = "WhiteCurve0";
            command8.val = mSelectedProgram.whiteCurve0.toHexString();
            commandList.add(command8);

            Command command9 = new Command();
            command9.device = "";
            command9.mib = "RgbwCurves";
            command9.var = "WhiteCurve1";
            command9.val = mSelectedProgram.whiteCurve1.toHexString();
            commandList.add(command9);

            DeviceManager.sharedInstance().setBatchMibVar(commandList, new DeviceManager.SetBatchMibVarCallback() {
                @Override
                public void setBatchMibVarSuccess(ArrayList<Command> commands) {
                    ProgramActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Util.showCommandSentMsg(ProgramActivity.this);
                        }
                    });
                }

                @Override
                public void setBatchMibVarFail() {

                }
            });
        }
    }

    //***********************DeviceAndGroupHListFragmentCallback***************************

    @Override
    public void onDevicesSelected(DeviceAndGroupHListFragment.ViewHolder holder) {
        // Saves the picked target for later sends and for CloudsActivity, then highlights its name
        // in the list.
        mGroupAndDevicesId = holder.id;
        mGroupAndDevicesType = holder.type;

        mDeviceAndGroupHListFragment.setSelectedDevice(holder.name);

        // When the pick carries a device, its eight current curves are read with a fallback of "0"
        // and compared against every stored program; a match is shown with its name and chart.
        if (holder.device != null) {
            Program program = new Program();
            program.redCurve0 = Program.Curve.createFrom(holder.device.getMibVar("RgbwCurves", "RedCurve0", "0"));
            program.redCurve1 = Program.Curve.createFrom(holder.device.getMibVar("RgbwCurves", "RedCurve1", "0"));
            program.greenCurve0 = Program.Curve.createFrom(holder.device.getMibVar("RgbwCurves", "GreenCurve0", "0"));
            program.greenCurve1 = Program.Curve.createFrom(holder.device.getMibVar("RgbwCurves", "GreenCurve1", "0"));
            program.blueCurve0 = Program.Curve.createFrom(holder.device.getMibVar("RgbwCurves", "BlueCurve0", "0"));
            program.blueCurve1 = Program.Curve.createFrom(holder.device.getMibVar("RgbwCurves", "BlueCurve1", "0"));
            program.whiteCurve0 = Program.Curve.createFrom(holder.device.getMibVar("RgbwCurves", "WhiteCurve0", "0"));
            program.whiteCurve1 = Program.Curve.createFrom(holder.device.getMibVar("RgbwCurves", "WhiteCurve1", "0"));

            // The loop does not stop at a match, so if several programs match, the last one
            // decides the label and the chart; mSelectedProgram is not changed here.
            for (Program programFromList: mProgramList) {
                if (programFromList.compareProgram(program)) {

                    mTextPreSetProgram.setText(programFromList.programName);

                    mProgramControlFragment.setData(programFromList);
                    mProgramControlFragment.openChart();
                }
            }
        }

        // Runs for every pick, with or without a device, so the fragment always knows the current
        // target.
        mProgramControlFragment.updateDevices(mGroupAndDevicesType, mGroupAndDevicesId);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog, String text) {
        // An empty answer becomes "Unnamed Program"; the name is set on mSelectedProgram itself
        // before it is saved and stored.
        mSelectedProgram.programName = text.length() > 0 ? text: "Unnamed Program";
        saveProgram(mSelectedProgram);

        mTextPreSetProgram.setText(mSelectedProgram.programName);
        // A new Program built from mSelectedProgram joins the local list, so isExistInProgramList
        // can match it on later sends without waiting for the store to finish.
        mProgramList.add(new Program(mSelectedProgram));

        // Sends only after naming, so a new program is always named before it goes out.
        sendDataToDeviceAndGroup();
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        // Canceling the dialog neither saves nor sends the program.
        ;
    }

    /**
     * Builds a preset program from its raw CSV file: each line passes through
     * ProgramUtil.csvToArrayList into a row, and the rows plus the requested name go to
     * ProgramUtil.dataArrayToProgram.
     */
    public Program getTxtProgramByProgramName(String programName) {

        InputStream in_s = null;
        StringBuffer buffer = new StringBuffer();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();

        // A name not listed here falls back to the Slow Acclimation file; for example "Foo" reads
        // that file but still passes "Foo" on as the name.
        switch (programName) {
            case "Slow Acclimation":
                in_s = getResources().openRawResource(mShowAcclimationFile);
                break;
            case "Increased Coral Growth":
                in_s = getResources().openRawResource(mIncreaseCoralGrowth);
                break;
            case "Coral Color":
                in_s = getResources().openRawResource(mCoralColor);
                break;
            case "Maintaining Fast Growth":
                in_s = getResources().openRawResource(mMaintainingFastGrowth);
                break;
            case "Coral Color Growth":
                in_s = getResources().openRawResource(mCoralColorGrowth);
                break;
            case "Coral Fragging":
                in_s = getResources().openRawResource(mCoralFragging);
                break;
            case "Retailer Showroom":
                in_s = getResources().openRawResource(mRetailerShowroom);
                break;
            case "Lps Soft Corals":
                in_s = getResources().openRawResource(mLPSSothCorals);
                break;
            default:
                in_s = getResources().openRawResource(mShowAcclimationFile);
        }

        BufferedReader bfReader = new BufferedReader(new InputStreamReader(in_s));
        ArrayList<ArrayList<String>> dataList = new ArrayList<ArrayList<String>>();
        String line = null;
        if (in_s != null) {
            try {
                // Reads line by line until end of stream; an IOException is printed and the rows
                // read so far are still passed on.
                while ((line = bfReader.readLine()) != null) {
                    dataList.add(ProgramUtil.csvToArrayList(line));
                }
                in_s.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The name passed on is the requested one, not the file's, which matters for names that
        // hit the default case.
        return ProgramUtil.dataArrayToProgram(dataList, programName);
    }

    /**
     * Starts an asynchronous fetch of programs through DeviceManager and, without waiting for it,
     * adds a preset program from its raw file for each name that no stored program already uses.
     */
    public void getProgramsFromDeviceAndTxt() {
        String[] defaultProgramArray = {
                "Slow Acclimation",
                "Increased Coral Growth",
                "Coral Color",
                "Maintaining Fast Growth",
                "Coral Color Growth",
                "Coral Fragging",
                "Retailer Showroom",
                "Lps Soft Corals"};
        // Starts with the eight preset names; fetched program names are appended after them.
        final ArrayList<String> stringListLocal = new ArrayList<String>(Arrays.asList(defaultProgramArray));

        final ArrayList<Program> programListLocal = new ArrayList<Program>();

        DeviceManager.sharedInstance().getPrograms(new DeviceManager.GetProgramsCallback() {
            @Override
            public void getProgramsSuccess(final List<Program> programList) {
                // Added on the UI thread, which the preset loop below runs on, so the lists are
                // never changed while it walks them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Fetched programs go into the same lists that are assigned to the fields
                        // below, so they show up in mProgramList even when they arrive after this
                        // method returns.
                        for (Program program : programList) {
                            stringListLocal.add(program.programName);
                            programListLocal.add(program);
                        }
                    }
                });
            }

            @Override
            public void getProgramsFail() {

            }
        });

        // Replaces the lists made in onCreate with these locals, which the fetch callback keeps
        // adding to.
        mProgramNameList = stringListLocal;
        mProgramList = programListLocal;

        // If the fetched programs are already in the lists, their names are walked too; such a
        // name hits the default case in getTxtProgramByProgramName and gives a program with the
        // same name, so it is skipped.
        for (String programName: mProgramNameList) {
            boolean isHave = false;
            for (Program program: mProgramList) {
                // Reads and parses the raw file again for each stored program it compares against.
                if (program.programName.equals(getTxtProgramByProgramName(programName).programName)) {
                    isHave =true;
                }
            }
            if (!isHave){
                // Parses the file once more to get the program that is added; a preset is added
                // only when no stored program already has its name.
                mProgramList.add(getTxtProgramByProgramName(programName));
            }
        }

    }
}
