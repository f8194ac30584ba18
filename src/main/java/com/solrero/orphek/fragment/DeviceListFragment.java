/*
 * Shows the gateway's devices as a list, and lets the user rename devices, view their status, add
 * them to or remove them from groups, and factory-reset them, all through the shared
 * DeviceManager. A reload first calls getDevices, copies the result into mDeivces and the adapter,
 * then calls getGroups and copies that into mGroups. Each step ends in updateUI, which posts
 * notifyDataSetChanged to the UI thread; rows read mGroups when they bind, to build the group
 * prefix for each name. Device writes end in the same reload, as does a "Groups" notification from
 * the observer registered in onResume. At creation, programs read from eight raw text resources
 * and those reported by the device manager fill mProgramList, which the long-press status view
 * uses to name a device's running program.
 */
package com.solrero.orphek.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import com.meldetec.lt_adapter.data.Device;
import com.meldetec.lt_adapter.data.Group;
import com.meldetec.lt_adapter.data.Program;
import com.solrero.orphek.ProgramUtil;
import com.solrero.orphek.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own DeviceManager callback for renames and factory resets, so each successful write
 * comes back here and triggers a reload. The group callbacks are required by the interface but
 * stay empty; the group reload uses an inline callback inside updateData.
 */
public class DeviceListFragment extends BaseFragment implements DeviceManager.SetMibVarCallback,
        DeviceManager.GetGroupsCallback,
        DeviceManager.GetUpdateDeviceCacheCallback,
        DeviceManager.SetBatchMibVarCallback {
    private static final String TAG = "DeviceListFragment";

    /**
     * Raw resource ids of the built-in program text files, picked by program name in
     * getTxtProgramByProgramName.
     */
    private static int mShowAcclimationFile               = R.raw.program_1_slow_acclimation;
    private static int mIncreaseCoralGrowth               = R.raw.program_2_increased_coral_growth;
    private static int mCoralColor                        = R.raw.program_3_coral_color;
    private static int mMaintainingFastGrowth             = R.raw.program_4_maintaining_fast_growth;
    private static int mCoralColorGrowth                  = R.raw.program_5_coral_color_growth;
    private static int mCoralFragging                     = R.raw.program_6_coral_fragging;
    private static int mRetailerShowroom                  = R.raw.program_7_retailer_showroom;
    private static int mLPSSothCorals                     = R.raw.program_8_lps_soft_corals;

    /**
     * One manager is shared by the whole app, so the observer set in onResume replaces any other
     * registered observer.
     */
    private DeviceManager mDeviceManager = DeviceManager.sharedInstance();
    /**
     * Replaced with a fresh copy on every device callback rather than changed in place; the
     * adapter keeps its own copy and needs setData to see a new list.
     */
    private List<Device> mDeivces = new ArrayList<>();
    private ListView mListView = null;
    private DeviceListAdapter mListAdapter = null;
    /**
     * Read by each row's getView when it binds, so a new group list appears only after the next
     * notifyDataSetChanged.
     */
    private List<Group> mGroups = new ArrayList<>();
    private RelativeLayout mLayoutOverlay = null;
    private RelativeLayout mLayoutSelection = null;
    private RelativeLayout mLayoutStatus = null;
    private RelativeLayout mLayoutFullStatus = null;
    /**
     * Built-in and device-reported programs; the long-press status view matches the device's
     * current program against every entry.
     */
    private ArrayList<Program> mProgramList = new ArrayList<>();
    /**
     * The eight built-in names plus any names from the device manager's programs, used to decide
     * which text programs still need to be added.
     */
    private ArrayList<String> mProgramNameList= new ArrayList<>();

    /**
     * The program list is built once here, before any view exists, so it is ready when a row is
     * long-pressed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHasProgress = false;

        mContentViewRes = R.layout.fragment_device_list;

        // From Device And Txt File
        // Get programName, and Device data;
        getProgramsFromDeviceAndTxt();
    }

    /**
     * Views are looked up only after the activity exists, because getView() is needed to find
     * them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts with whatever mDeivces holds at this point; a later setData plus
        // updateUI shows the loaded devices.
        mListView = getView().findViewById(R.id.list_view);
        mListAdapter = new DeviceListAdapter(getContext(), mDeivces);
        mListView.setAdapter(mListAdapter);

        // Each of the four popups starts hidden and hides itself on any tap that reaches its root
        // layout, so no separate close button is needed.
        mLayoutOverlay = getView().findViewById(R.id.layout_overlay);
        mLayoutOverlay.setVisibility(View.GONE);
        mLayoutOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutOverlay.setVisibility(View.GONE);
            }
        });

        mLayoutSelection = getView().findViewById(R.id.layout_selection);
        mLayoutSelection.setVisibility(View.GONE);
        mLayoutSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutSelection.setVisibility(View.GONE);
            }
        });

        mLayoutStatus = getView().findViewById(R.id.layout_status);
        mLayoutStatus.setVisibility(View.GONE);
        mLayoutStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutStatus.setVisibility(View.GONE);
            }
        });

        mLayoutFullStatus = getView().findViewById(R.id.layout_full_status);
        mLayoutFullStatus.setVisibility(View.GONE);
        mLayoutFullStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutFullStatus.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Paired with onResume: a new observer is registered there each time the list becomes visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The observer registered in onResume is dropped while the list is not shown.
        mDeviceManager.registerObserver(null);
    }

    /**
     * Reloads first so the list is current, then listens for gateway notifications while the
     * fragment is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateData();
        // Only notifications whose mib is "Groups" matter here; raw text lines are ignored.
        mDeviceManager.registerObserver(new DeviceManager.NotifyFromGatewayCallback() {
            @Override
            public void didReceiveNotification(Command notification) {
                // Group membership changed, so the device cache is refreshed before devices and
                // groups are fetched again.
                if (notification.mib.equals("Groups")) {
                    mDeviceManager.requestUpdateCachedDevices();
                    updateData();
                }
            }

            @Override
            public void didReceiveNotification(String line) {

            }
        });
    }

    /**
     * Called through BaseFragment's refresh path and simply reloads devices and groups.
     */
    @Override
    public void updateContent(){
        super.updateContent();
        updateData();
    }

    /**
     * Shows the loading view before asking for a cache refresh; hideLoadingContent runs in either
     * getDevices callback inside updateData.
     */
    public void getUpdateDeviesCache() {
        showLoadingContent();
        mDeviceManager.requestUpdateCachedDevices();
        updateData();
    }

    /**
     * Two chained requests: groups are fetched only after devices succeed, so a device failure
     * leaves mGroups as it was. The UI is refreshed after each stage, so device names can appear
     * before their group prefixes.
     */
    public void updateData() {

        //  DeviceManage Get Devices Info;
        mDeviceManager.getDevices(new DeviceManager.GetDevicesCallback() {
            @Override
            public void getDevicesSuccess(List<Device> list) {
                // A copy, so later changes to the manager's list do not reach the fragment
                // unnoticed.
                mDeivces = new ArrayList<>(list);
                if (mListAdapter != null) {
                    mListAdapter.setData(mDeivces);
                }
                // Hides loading as soon as devices arrive, without waiting for groups.
                hideLoadingContent();
                updateUI();
                // DeviceManage Get Group Info;
                mDeviceManager.getGroups(new DeviceManager.GetGroupsCallback() {
                    @Override
                    public void getGroupsSuccess(List<Group> list) {
                        mGroups = new ArrayList<>(list);
                        updateUI();
                    }

                    @Override
                    public void getGroupsFail() {

                    }
                });
            }

            // On failure only the loading view is hidden; the list keeps its previous devices.
            @Override
            public void getDevicesFail() {
                hideLoadingContent();
            }
        });
    }

    /**
     * Safe to call from any thread the DeviceManager callbacks use, because the notify is posted
     * to the UI thread. It does nothing once the activity is gone or finishing, which avoids
     * touching a dead activity after a late callback.
     */
    public void updateUI() {
        // Both checks are needed: getActivity() is null after the fragment detaches, while
        // isFinishing() covers an activity that is closing but still attached.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        //getActivity().runOnUiThread() = post task, attach back to Activity Thread(UI Thread)
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListAdapter != null) {
                    mListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Reached after a rename or a single factory reset passes this fragment as the callback; a
     * full reload shows the new state.
     */
    @Override
    public void setMibVarSuccess(Command response) {
        //Callback from JEN devices change success;
        //Ex:When use click FactoryReset button want to jen Device;
        updateData();
    }

    @Override
    public void setMibVarFail() {

    }

    /**
     * Same update path as getDevicesSuccess, but groups are not fetched again.
     */
    @Override
    public void getUpdateDeviceCacheSuccess(List<Device> list) {
        //DeviceManage Get Devices cache Info;
        mDeivces = new ArrayList<>(list);
        if (mListAdapter != null) {
            mListAdapter.setData(mDeivces);
        }
        updateUI();
        hideLoadingContent();
    }

    @Override
    public void getUpdateDeviceCacheFail() {
        hideLoadingContent();
    }

    @Override
    public void setBatchMibVarSuccess(ArrayList<Command> arrayList) {
        updateData();
    }

    @Override
    public void setBatchMibVarFail() {

    }
    /**
     * Maps a device's comma-separated group ids to the matching Group objects, keeping the order
     * of the ids in the device string. For example, a setting of "a, b" with groups whose ids are
     * "b" and "a" yields [a, b]. Ids with no matching group are skipped, and a repeated id yields
     * the group twice.
     */
    protected ArrayList<Group> groupsForDevice(List<Group> groups, Device device) {
        ArrayList<Group> groupsForDevice = new ArrayList<Group>();
        // An absent setting falls back to "", which splits into one empty id and so matches only a
        // group whose id trims to "".
        String groupString = device.getMibVar("_setting", "Group", "");
        // Both sides are trimmed before comparing, so spaces after commas in the device string do
        // not block a match.
        for (String groupId: groupString.split(",")) {
            for (Group group: groups) {
                if (group.id.trim().equals(groupId.trim())) {
                    groupsForDevice.add(group);
                }
            }
        }
        // Empty when no id matches; groupNamePrefix then returns "" and the remove-from-group
        // button is hidden.
        return groupsForDevice;
    }
    /**
     * Joins group names with commas and wraps them in brackets plus a trailing space, ready to put
     * before a device name. For example, groups "Reef" and "Tank" give "[Reef,Tank] "; an empty
     * list gives "".
     */
    protected String groupNamePrefix(ArrayList<Group> groups) {
        String names = "";
        for (Group group: groups) {
            if (names.length() > 0) {
                names += ",";
            }
            names += group.groupName;
        }
        // The empty case returns "" rather than "[] ", which the group overlay relies on to hide
        // its remove button.
        return names.length() > 0 ? "[" + names + "] " : "";
    }

    /**
     * Loads a built-in program from the raw text resource chosen by its exact display name. Each
     * line is split by ProgramUtil.csvToArrayList into a row of cells, and the rows plus the name
     * are turned into a Program by ProgramUtil.dataArrayToProgram.
     */
    public Program getTxtProgramByProgramName(String programName){
        StringBuffer sb = new StringBuffer();
        Thread.currentThread().getContextClassLoader();
        //Create inputstream object;
        InputStream inputStream;
        //The switch statement depends on the string of program name, and selects a TXT file of on-site resources;
        switch (programName) {
            case "Slow Acclimation":
                inputStream = getResources().openRawResource(mShowAcclimationFile);
                break;
            case "Increased Coral Growth":
                inputStream = getResources().openRawResource(mIncreaseCoralGrowth);
                break;
            case "Coral Color":
                inputStream = getResources().openRawResource(mCoralColor);
                break;
            case "Maintaining Fast Growth":
                inputStream = getResources().openRawResource(mMaintainingFastGrowth);
                break;
            case "Coral Color Growth":
                inputStream = getResources().openRawResource(mCoralColorGrowth);
                break;
            case "Coral Fragging":
                inputStream = getResources().openRawResource(mCoralFragging);
                break;
            case "Retailer Showroom":
                inputStream = getResources().openRawResource(mRetailerShowroom);
                break;
            case "Lps Soft Corals":
                inputStream = getResources().openRawResource(mLPSSothCorals);
                break;
            // Any name that is not one of the eight built-in names reads the slow-acclimation
            // file, but the requested name is still passed to dataArrayToProgram.
            default:
                inputStream = getResources().openRawResource(mShowAcclimationFile);
                break;
        }
        //BufferReader put inputstream object
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        //CreateArrayList<ArrayList<String>> ;
        ArrayList<ArrayList<String>> value2DimenList = new ArrayList<>();
        // On an IOException the rows read so far are kept and still converted, so a failed read
        // can yield a partial program.
        if (inputStream != null) {
            try {
                String line; //Define Buffer line;
                //While line not null, then use csvToArrayList() method line TXT Format convert 2 dimension ArrayList;
                while ((line = reader.readLine()) != null) {
                    value2DimenList.add(ProgramUtil.csvToArrayList(line));
                }
                //Close the input stream
                inputStream.close();
            } catch (IOException ex) {
                //Print log, where appear bug;
                ex.printStackTrace();
            }
        }
        //use dataArrayToProgram() Method, 2 dimension arrayList convert to Program;
        Program program = ProgramUtil.dataArrayToProgram(value2DimenList,programName);
        //return program
        return program;
    }
    /**
     * Builds mProgramNameList and mProgramList from the eight built-in names plus the manager's
     * programs. Names from the manager arrive in a callback that posts the additions to the UI
     * thread. The loop below then adds, for every name in the list, the text-file program whenever
     * no program with the same name is already present, which avoids duplicates by name.
     */
    public void getProgramsFromDeviceAndTxt() {

        // SetArray ready to catch 8 programName String;
        final String [] programDefaultArray = {"Slow Acclimation","Increased Coral Growth","Coral Color","Maintaining Fast Growth","Coral Color Growth","Coral Fragging","Retailer Showroom","Lps Soft Corals"};
        // put SetArray to ArrayList;
        final ArrayList<String> showList = new ArrayList<>(Arrays.asList(programDefaultArray));
        // Starts empty, so without manager programs the loop adds one text program per built-in
        // name.
        final ArrayList<Program> showProgramList = new ArrayList<>();
        // Captured now because the callback that uses it may run later.
        final Activity activity = getActivity();
        // The callback adds each reported program and its name to the same lists the fields point
        // to below.
        DeviceManager.sharedInstance().getPrograms(new DeviceManager.GetProgramsCallback() {
            @Override
            public void getProgramsSuccess(final List<Program> list) {
                // Added on the UI thread, which the loop below runs on, so the lists are never
                // changed while it walks them.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (Program program:list){
                            showList.add(program.programName);
                            showProgramList.add(program);
                        }
                    }
                });
            }
            @Override
            public void getProgramsFail() {
            }
        });
        // The fields alias these local lists, so programs added later by the callback appear in
        // mProgramList and mProgramNameList.
        mProgramNameList = showList;
        mProgramList = showProgramList;
        // Each comparison calls getTxtProgramByProgramName, so each comparison opens and parses a
        // resource file.
        for (String programName:mProgramNameList){
            // Set when any existing program already carries this name; only then is the text
            // version skipped.
            boolean isContain = false;
            for (Program program:mProgramList){
                //Compare ProgramName with programName;
                if (program.programName.equals(getTxtProgramByProgramName(programName).programName)){
                    isContain=true;
                }
            }
            // Adding after the inner loop finishes means mProgramList is not changed while it is
            // being walked.
            if (isContain == false){
                mProgramList.add(getTxtProgramByProgramName(programName));
            }
        }
    }
    @Override
    public void getGroupsSuccess(List<Group> list) {

    }

    @Override
    public void getGroupsFail() {

    }

    /**
     * Binds one row per device and keeps the multi-selection used by the factory-reset button.
     * Selection is stored as device ids rather than positions, so it survives setData and row
     * recycling.
     */
    public class DeviceListAdapter extends BaseAdapter {

        private Context mContext = null;
        private List<Device> mDevices = new ArrayList<>();
        /**
         * Ids toggled by tapping a row; a non-empty list switches factory reset from the tapped
         * device to every selected one.
         */
        private List<String> mSelectedId = new ArrayList<>();

        /**
         * Copies the list, so the adapter does not change when the caller's list changes later.
         */
        public DeviceListAdapter(Context context, List<Device> devices) {
            mContext = context;
            mDevices = new ArrayList<>(devices);
        }
        /**
         * Only swaps the data; the caller must then call updateUI, or the list view keeps showing
         * the old rows.
         */
        public void setData(List<Device> list) {
            mDevices = new ArrayList<>(list);
        }
        @Override
        public int getCount() {
            return mDevices.size();
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handlers use the bound Device, not the item id.
            return 0;
        }

        @Override
        public Device getItem(int position) {
            return mDevices.get(position);
        }

        /**
         * Recycled rows get new listeners and a new background on each bind, so nothing from the
         * device the row held before carries over.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled view is supplied.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.device_list_row, parent, false);
            }
            // Final copy so the listeners below can recolor this row.
            final View finalRowView = convertView;
            final Device device = getItem(position);
            TextView txtName = convertView.findViewById(R.id.txt_name);
            ImageButton btnStatus = convertView.findViewById(R.id.btn_status);
            ImageButton btnGroup = convertView.findViewById(R.id.btn_group);
            ImageButton btnRemove = convertView.findViewById(R.id.btn_remove);
            // The remove button is hidden on every row, so its factory-reset handler below is
            // reached only if that visibility changes.
            btnRemove.setVisibility(View.GONE);

            // Tapping a row toggles its device in the selection and recolors it at once, without a
            // full notify.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectedId.contains(device.id)) {
                        mSelectedId.remove(device.id);
                        finalRowView.setBackgroundColor(Color.TRANSPARENT);
                    } else {
                        mSelectedId.add(device.id);
                        finalRowView.setBackgroundColor(Color.BLUE);
                    }
                }
            });

            // Reapplied on each bind because a recycled view may still carry the color of the
            // device it showed before.
            convertView.setBackgroundColor(mSelectedId.contains(device.id) ? Color.BLUE : Color.TRANSPARENT);

            // Uses the current mGroups, so group names appear once getGroups has finished and the
            // list has been notified.
            String groupNamePrefix = groupNamePrefix(groupsForDevice(mGroups,device));

            // The displayed name is the group prefix followed by the device name, e.g. "[Reef]
            // Tank Light".
            txtName.setText(groupNamePrefix + device.getDeviceName());
            // A tap on the name opens a rename dialog.
            txtName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getString(R.string.setting_rename_title));
                    // An empty device name is shown as "Name" in the dialog.
                    bundle.putString("message",  (device.getDeviceName().length() == 0) ? "Name" : device.getDeviceName());
                    bundle.putString("btn_positive", getString(R.string.msg_ok));
                    bundle.putString("btn_negative", getString(R.string.msg_cancel));
                    InputDialogFragment dialog = InputDialogFragment.getInstance(bundle, new InputDialogFragment.InputDialogFragmentCallback() {
                        @Override
                        public void onClickPositiveButton(InputDialogFragment dialogFragment, DialogInterface dialogInterface, EditText editText, int i) {
                            // Blank input is ignored; otherwise the local Device is renamed at
                            // once and the new name is written as Node/DescriptiveName, whose
                            // success triggers a reload.
                            String newName = editText.getText().toString();
                            if (newName.length() > 0) {
                                device.setDeviceName(newName);
                                mDeviceManager.setMibVar(device.id, "Node", "DescriptiveName", newName, DeviceListFragment.this);
                            }
                        }

                        @Override
                        public void onClickNegativeButton(InputDialogFragment dialogFragment, DialogInterface dialogInterface, EditText editText, int i) {

                        }
                    });
                    // The dialog is shown only while the fragment is attached, since the fragment
                    // manager is needed.
                    if (getActivity() != null) {
                        dialog.show(getFragmentManager(), "InputDialogFragment");
                    }
                }
            });
            // Shows time and temperature for this device after fetching a fresh copy of only this
            // device's cache.
            btnStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Moved from its current parent to the activity's content view as the last
                    // child, so it is drawn above the other content; the same move is used for
                    // every popup below.
                    mLayoutStatus.setVisibility(View.VISIBLE);
                    ((ViewGroup) mLayoutStatus.getParent()).removeView(mLayoutStatus);
                    ((ViewGroup) getActivity().findViewById(android.R.id.content)).addView(mLayoutStatus);

                    // Shows a placeholder title until the single-device fetch succeeds; on failure
                    // the placeholder stays.
                    final TextView txtStatusTitle = mLayoutStatus.findViewById(R.id.txt_status_title);
                    txtStatusTitle.setText("Loading......");

                    // The result is applied through the row view's post, which runs the update on
                    // the UI thread.
                    mDeviceManager.getUpdateSingleDeviceCache(device.id, new DeviceManager.GetUpdateSingleDeviceCacheCallback() {
                        @Override
                        public void getUpdateSingleDeviceCacheCallbackSuccess(final Device updateDevice) {
                            // The temperature value is parsed with Float.valueOf; a missing value
                            // falls back to "0" and shows 0.0 ℃.
                            finalRowView.post(new Runnable() { //update the views on the UI thread;
                                @Override
                                public void run() {
                                    txtStatusTitle.setText("Device Status");
                                    //Get String temperature
                                    String temperaturStr = updateDevice.getMibVar("RgbwTemperature","Temperature", "0");
                                    //String temperaturStr convert float;
                                    float temp = Float.valueOf(temperaturStr);
                                    // CurrentTime is a count of seconds, read as base 10.
                                    String timeStr = updateDevice.getMibVar("RgbwCurrentTime","CurrentTime","0");
                                    // Integer.valueOf throws NumberFormatException if the value is
                                    // not a base-10 integer.
                                    int currentTime = Integer.valueOf(timeStr,10);
                                    TextView txtStatusTime = mLayoutStatus.findViewById(R.id.txt_status_time);
                                    // Hours are seconds/3600 and minutes are (seconds/60)%60; for
                                    // example 45000 shows 12:30. Values of 86400 and above show
                                    // hours past 23.
                                    txtStatusTime.setText(String.format("%02d:%02d",currentTime/60 /60,currentTime/ 60 % 60));

                                    // One decimal place, e.g. 25.46 shows "25.5 ℃".
                                    TextView txtStatusTemp = mLayoutStatus.findViewById(R.id.txt_status_temp);
                                    txtStatusTemp.setText(String.format("%.1f ℃", temp));
                                }
                            });
                        }

                        @Override
                        public void getUpdateSingleDeviceCacheCallbackFail() {

                        }
                    });
                }
            });

            // A long press on the name shows the fuller status: program or force mode, four
            // channel levels, and both cloud windows.
            txtName.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Returning true at the end consumes the long press, so the name's tap handler
                    // does not also open the rename dialog.
                    mLayoutFullStatus.setVisibility(View.VISIBLE);
                    ((ViewGroup) mLayoutFullStatus.getParent()).removeView(mLayoutFullStatus);
                    ((ViewGroup) getActivity().findViewById(android.R.id.content)).addView(mLayoutFullStatus);

                    final TextView txtStatusTitle = mLayoutFullStatus.findViewById(R.id.txt_full_status_title);
                    txtStatusTitle.setText("Loading......");

                    mDeviceManager.getUpdateSingleDeviceCache(device.id, new DeviceManager.GetUpdateSingleDeviceCacheCallback() {
                        @Override
                        public void getUpdateSingleDeviceCacheCallbackSuccess(final Device updateDevice) {
                            // All reads happen inside the posted runnable, so the values are shown
                            // on the UI thread.
                            finalRowView.post(new Runnable() {

                                @Override
                                public void run() {
                                    //Get device program
                                    Program currentDeviceProgram = ProgramUtil.getCurrentProgram(updateDevice);
                                    // Set when any entry of mProgramList matches the device's
                                    // current program.
                                    Boolean containProgram = false;
                                    //Tell device may not same with file, Will compare YTxtProgram;
                                    for (Program lProgram: mProgramList){

                                        // There is no break, so when several entries match, the
                                        // last one in the list supplies the displayed name.
                                        if (lProgram.compareProgram(currentDeviceProgram)) {
                                            //if txt program and currentDevice program are same,then containProgram will be true.
                                            //display Txt program name
                                            containProgram = true;
                                            // The matching entry replaces the device's own
                                            // program, so the list's program name is shown.
                                            currentDeviceProgram = lProgram;
                                        }
                                    }
                                    //Show unknown Program Name on UI Screen;

                                    if (updateDevice.getMibVar("RgbwWorkMode", "RedMode", "0").equals("0")){

                                        // RedMode "0" (or absent) means the device runs its
                                        // program; any other value shows "FORCE MODE" instead of a
                                        // program name.
                                        if(containProgram){
                                            txtStatusTitle.setText(currentDeviceProgram.programName);
                                        }else {
                                            txtStatusTitle.setText(ProgramUtil.unknownProgramName);
                                        }
                                    }else {
                                        //Show force Mode on UI Screen;
                                        txtStatusTitle.setText("FORCE MODE");
                                    }


                                    // Each channel target is 0..255 and is shown as a whole
                                    // percent: value/255*100, truncated. For example 128 gives
                                    // 50.19, shown as 50%, and 255 gives 100%.
                                    int ch1 = Double.valueOf((Double.valueOf(updateDevice.getMibVar("RgbwBulbControl","RedLumTarget", "0")) / 0xff) * 100).intValue();
                                    int ch2 = Double.valueOf((Double.valueOf(updateDevice.getMibVar("RgbwBulbControl","GreenLumTarget", "0")) / 0xff) * 100).intValue();
                                    int ch3 = Double.valueOf((Double.valueOf(updateDevice.getMibVar("RgbwBulbControl","BlueLumTarget", "0")) / 0xff) * 100).intValue();
                                    int ch4 = Double.valueOf((Double.valueOf(updateDevice.getMibVar("RgbwBulbControl","WhiteLumTarget", "0")) / 0xff) * 100).intValue();

                                    TextView txtCh1Value = mLayoutFullStatus.findViewById(R.id.txt_full_status_ch1_value);
                                    txtCh1Value.setText(ch1 + "%");
                                    TextView txtCh2Value = mLayoutFullStatus.findViewById(R.id.txt_full_status_ch2_value);
                                    txtCh2Value.setText(ch2 + "%");
                                    TextView txtCh3Value = mLayoutFullStatus.findViewById(R.id.txt_full_status_ch3_value);
                                    txtCh3Value.setText(ch3 + "%");
                                    TextView txtCh4Value = mLayoutFullStatus.findViewById(R.id.txt_full_status_ch4_value);
                                    txtCh4Value.setText(ch4 + "%");

                                    //CloudTime holds four 8-char hex values: start/end of both clouds
                                    char[] cloudStart1 = new char[8];
                                    // Buffers for the four 8-character hex fields of CloudTime:
                                    // soft cloud start and end, then strong cloud start and end.
                                    char[] cloudEnd1 = new char[8];
                                    char[] cloudStart2 = new char[8];
                                    char[] cloudEnd2 = new char[8];
                                    int cloud1Start = 0;
                                    int cloud1End = 0;
                                    int cloud2Start = 0;
                                    int cloud2End = 0;
                                    int cloud1 = 0;
                                    int cloud2 = 0;

                                    // A missing CloudTime or CloudMode falls back to "0".
                                    String cloudTimeStr = updateDevice.getMibVar("RgbwClouds", "CloudTime", "0");
                                    String cloudMode = updateDevice.getMibVar("RgbwClouds", "CloudMode", "0");
                                    // A value of "0" is widened to 32 zero digits so the four
                                    // fixed slices below can be taken. Any other value shorter
                                    // than 32 characters makes getChars throw.
                                    if ("0".equals(cloudTimeStr)) {
                                        cloudTimeStr = "00000000000000000000000000000000";
                                    }

                                    // Characters 0-7, 8-15, 16-23 and 24-31 each hold one time.
                                    cloudTimeStr.getChars(0, 8, cloudStart1,0);
                                    cloudTimeStr.getChars(8, 16, cloudEnd1,0);
                                    cloudTimeStr.getChars(16, 24, cloudStart2,0);
                                    cloudTimeStr.getChars(24, 32, cloudEnd2,0);

                                    String cloudStart1Str = new String(cloudStart1);
                                    String cloudEnd1Str = new String(cloudEnd1);
                                    String cloudStart2Str = new String(cloudStart2);
                                    String cloudEnd2Str = new String(cloudEnd2);

                                    // Each field is a seconds count in hex; for example "0000A8C0"
                                    // is 43200 seconds, shown as 12:00. Fields above 7FFFFFFF do
                                    // not fit an int and make parseInt throw.
                                    cloud1Start = Integer.parseInt(cloudStart1Str, 16);
                                    cloud1End = Integer.parseInt(cloudEnd1Str, 16);
                                    cloud2Start = Integer.parseInt(cloudStart2Str, 16);
                                    cloud2End = Integer.parseInt(cloudEnd2Str, 16);

                                    // Two on/off flags: mode 1 turns on only the second (strong)
                                    // cloud, 2 only the first (soft) cloud, 3 both. Mode 0 or any
                                    // other integer turns both off, and a non-integer throws.
                                    switch (Integer.parseInt(cloudMode)) {
                                        // Mode 1: only the strong-cloud label shows [ON].
                                        case 1:
                                            cloud1 = 0;
                                            cloud2 = 1;
                                            break;
                                        // Mode 2: only the soft-cloud label shows [ON].
                                        case 2:
                                            cloud1 = 1;
                                            cloud2 = 0;
                                            break;
                                        // Mode 3: both labels show [ON].
                                        case 3:
                                            cloud1 = 1;
                                            cloud2 = 1;
                                            break;
                                        // Mode 0 and unknown integers leave both clouds [OFF].
                                        case 0:
                                        default:
                                            cloud1 = 0;
                                            cloud2 = 0;
                                            break;
                                    }

                                    // Formats start and end as HH:MM using the same seconds
                                    // arithmetic as the status time, e.g. 43200 to 46800 with
                                    // cloud1 on gives "12:00-13:00[ON]".
                                    TextView txtSoftCloudDesc = mLayoutFullStatus.findViewById(R.id.txt_full_status_soft_cloud_desc);
                                    txtSoftCloudDesc.setText(String.format("%02d:%02d-%02d:%02d",cloud1Start/60/60,(cloud1Start/60)%60,cloud1End/60/60,(cloud1End/60)%60)
                                            +(cloud1==1?"[ON]":"[OFF]"));
                                    // Same format for the second window, driven by cloud2.
                                    TextView txtStrongCloudDesc = mLayoutFullStatus.findViewById(R.id.txt_full_status_strong_cloud_desc);
                                    txtStrongCloudDesc.setText(String.format("%02d:%02d-%02d:%02d",cloud2Start/60/60,(cloud2Start/60)%60,cloud2End/60/60,(cloud2End/60)%60)
                                            +(cloud2==1?"[ON]":"[OFF]"));

                                }
                            });
                        }

                        @Override
                        public void getUpdateSingleDeviceCacheCallbackFail() {

                        }
                    });

                    // Consumes the long press so no click follows it.
                    return true;
                }
            });

            // Opens the group menu beside the tapped button, offering add, and remove when the
            // device belongs to a named group.
            btnGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Screen coordinates of the button, used as the menu's margins so the menu
                    // opens where the user tapped.
                    final int[] location = new int[2];
                    v.getLocationOnScreen(location);

                    // The overlay is moved to the activity's content view so its margins are
                    // measured from the top-left of that view.
                    mLayoutOverlay.setVisibility(View.VISIBLE);
                    ((ViewGroup) mLayoutOverlay.getParent()).removeView(mLayoutOverlay);
                    ((ViewGroup) getActivity().findViewById(android.R.id.content)).addView(mLayoutOverlay);

                    // The layout params are changed in place; the new margins take effect on the
                    // overlay's next layout, which the addView above requests.
                    View groupSelectionLayout = mLayoutOverlay.findViewById(R.id.layout_group_selection);
                    RelativeLayout.LayoutParams groupSelectionLayoutParams = (RelativeLayout.LayoutParams) groupSelectionLayout.getLayoutParams();

                    // X and Y from getLocationOnScreen go straight into leftMargin and topMargin.
                    groupSelectionLayoutParams.leftMargin = location[0];
                    groupSelectionLayoutParams.topMargin = location[1];

                    // Add lists every known group; choosing one writes its id as Groups/AddGroup
                    // for this device.
                    groupSelectionLayout.findViewById(R.id.btn_group_add).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Swaps the small menu for the full selection popup.
                            mLayoutOverlay.setVisibility(View.GONE);
                            mLayoutSelection.setVisibility(View.VISIBLE);
                            ((ViewGroup) mLayoutSelection.getParent()).removeView(mLayoutSelection);
                            ((ViewGroup) getActivity().findViewById(android.R.id.content)).addView(mLayoutSelection);

                            TextView txtSelectionTitle = mLayoutSelection.findViewById(R.id.txt_selection_title);
                            txtSelectionTitle.setText("Add to");

                            // Names and ids share positions, so the tapped position picks the id
                            // to send.
                            final List<String> strings = new ArrayList<>();
                            final List<String> values = new ArrayList<>();
                            for (Group group : mGroups) {
                                strings.add(group.groupName);
                                values.add(group.id);
                            }

                            // A new adapter is built on each open, so the list reflects the groups
                            // known at that moment.
                            ListView listSelection = mLayoutSelection.findViewById(R.id.list_selection);
                            listSelection.setAdapter(new SelectionListViewAdapter(getContext(), strings, values));
                            listSelection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // On success the device cache is refreshed before reloading,
                                    // so the new group shows in the name prefix.
                                    mDeviceManager.setMibVar(device.id, "Groups", "AddGroup", values.get(position), new DeviceManager.SetMibVarCallback() {
                                        @Override
                                        public void setMibVarSuccess(Command response) {
                                            mDeviceManager.requestUpdateCachedDevices();
                                            updateData();
                                        }

                                        @Override
                                        public void setMibVarFail() {
                                        }
                                    });
                                    // The popup closes right after sending, without waiting for
                                    // the result; a failure changes nothing on screen.
                                    mLayoutSelection.setVisibility(View.GONE);
                                }
                            });
                        }
                    });

                    // Shown only when the device has at least one group with a name; the prefix
                    // computed for this row decides it.
                    groupSelectionLayout.findViewById(R.id.btn_group_remove).setVisibility((groupNamePrefix.length() == 0) ? View.GONE : View.VISIBLE);
                    groupSelectionLayout.findViewById(R.id.btn_group_remove).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            mLayoutOverlay.setVisibility(View.GONE);
                            mLayoutSelection.setVisibility(View.VISIBLE);
                            ((ViewGroup) mLayoutSelection.getParent()).removeView(mLayoutSelection);
                            ((ViewGroup) getActivity().findViewById(android.R.id.content)).addView(mLayoutSelection);

                            TextView txtSelectionTitle = mLayoutSelection.findViewById(R.id.txt_selection_title);
                            txtSelectionTitle.setText("Remove From Group");

                            // Groups are matched against the raw id list below, so ids with no
                            // known group still appear as "Unknown".
                            List<Group> groups = groupsForDevice(mGroups,device);
                            // Uses the device's own id list rather than the matched groups, so
                            // every listed id can be removed even when no group matches it.
                            List<String> values = new ArrayList<String>(Arrays.asList(device.getMibVar("_setting", "Group", "").split(",")));
                            // List.remove(Object) drops only the first "f00f" entry, so that id is
                            // normally not offered for removal.
                            values.remove("f00f");

                            // Built in the same order as values, so position i in the list sends
                            // values.get(i).
                            List<String> strings = new ArrayList<String>();
                            for (String value : values) {
                                Group group = null;
                                for (Group g : groups) {
                                    if (value.trim().equals(g.id.trim())) {
                                        group = g;
                                    }
                                }
                                // Ids with no matching group are labelled "Unknown".
                                String string = "Unknown";
                                if (group != null) {
                                    string = group.groupName;
                                }
                                strings.add(string);
                            }

                            ListView listSelection = mLayoutSelection.findViewById(R.id.list_selection);
                            listSelection.setAdapter(new SelectionListViewAdapter(getContext(), strings, values));
                            listSelection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Sends the id exactly as it appears in the device string,
                                    // untrimmed, as Groups/RemoveGroup.
                                    mDeviceManager.setMibVar(device.id, "Groups", "RemoveGroup", values.get(position), new DeviceManager.SetMibVarCallback() {
                                        @Override
                                        public void setMibVarSuccess(Command response) {
                                            mDeviceManager.requestUpdateCachedDevices();
                                            updateData();
                                        }

                                        @Override
                                        public void setMibVarFail() {
                                        }
                                    });
                                    // Closes the popup as soon as the request is sent.
                                    mLayoutSelection.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            });

            // Factory reset goes to the tapped device when nothing is selected, otherwise to every
            // selected device in one batch; both paths report back to this fragment, which
            // reloads.
            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for a cache refresh before the reset is sent.
                    mDeviceManager.requestUpdateCachedDevices();
                    // An empty selection means only this row's device is reset.
                    if (mSelectedId.size() == 0) {
                        mDeviceManager.setMibVar(device.id, "NodeControl", "FactoryReset", "1", DeviceListFragment.this);
                    } else {
                        // One FactoryReset command per selected id; the tapped row's device is
                        // included only if it is selected.
                        ArrayList<Command> commands = new ArrayList<>();
                        for (String id: mSelectedId) {
                            commands.add(new Command(id, "NodeControl", "FactoryReset", "1"));
                        }
                        mDeviceManager.setBatchMibVar(commands, DeviceListFragment.this);
                    }
                }
            });

            return convertView;
        }
    }


    /**
     * Backs the add/remove selection popups, showing a label for each row while keeping a value at
     * the same position.
     */
    public class SelectionListViewAdapter extends BaseAdapter {

        private Context mContext = null;
        private List<String> mStrings = new ArrayList<>();
        private List<String> mValues = new ArrayList<>();

        /**
         * Both lists are copied and must be the same length, since a value is looked up by its
         * label's position.
         */
        public SelectionListViewAdapter(Context context, List<String> strings, List<String> values) {
            mContext = context;
            mStrings = new ArrayList<>(strings);
            mValues = new ArrayList<>(values);
        }
        @Override
        public int getCount() {
            return mStrings.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public String getItem(int position) {
            return mStrings.get(position);
        }

        /**
         * Returns the value at a position.
         */
        public String getValue(int position) {
            return mValues.get(position);
        }

        /**
         * Each row shows only its label; the value stays in mValues.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_selection, parent, false);
            }
            TextView txtString = convertView.findViewById(R.id.txt_string);
            txtString.setText(getItem(position));
            return convertView;
        }
    }
}
