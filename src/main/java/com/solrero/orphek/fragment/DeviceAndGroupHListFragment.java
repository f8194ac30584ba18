/*
 * Shows a horizontal strip of selectable cells: an "All" entry, then the devices and groups
 * returned by DeviceManager in the order their callbacks deliver them. The cell whose name equals
 * mSelectedDevices is highlighted. updateContent rebuilds mViewHolders from scratch, and each
 * DeviceManager success callback appends its entries and calls updateUI, which redraws the whole
 * strip on the UI thread from a snapshot of the list. Tapping a cell marks that holder selected
 * and passes it to the hosting activity's callback. The highlight on screen changes only with the
 * next updateContent, for example through setSelectedDevice.
 */
package com.solrero.orphek.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldetec.lt_adapter.core.DeviceManager;
import com.meldetec.lt_adapter.data.Device;
import com.meldetec.lt_adapter.data.Group;
import com.solrero.orphek.MyApplication;
import com.solrero.orphek.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This Fragment offer a horizontal view to list device and group.
 * If you need implement DeviceAndGroupHListFragment in your Activity,
 * then your activity must implement DeviceAndGroupHListFragmentCallback interface.
 */
public class DeviceAndGroupHListFragment extends BaseFragment {
    private static final String TAG = "DeviceAndGroupHLFrag";

    /**
     * These are the values stored in ViewHolder.type. TYPE_ALL marks the single All cell. getView
     * does not read type.
     */
    public static int TYPE_DEVICE = 0;
    public static int TYPE_GROUP= 1;
    public static int TYPE_ALL = 2;

    /**
     * Compared by equals with every cell's name, so it must not be null. The value "All" selects
     * the All cell.
     */
    private String mSelectedDevices = "";//TODO: change to customize data type




    /**
     * Looked up in onActivityCreated. updateUI skips drawing while it is null.
     */
    private LinearLayout mLayoutContent = null;

    // The device and group callbacks add to it from the LongTooth threads while the UI thread
    // draws it, so it is synchronized and drawn from a copy.
    private List<ViewHolder> mViewHolders = Collections.synchronizedList(new ArrayList<ViewHolder>());

    /**
     * Taken from the hosting activity in onCreate and copied into every ViewHolder. It stays null,
     * with an error logged, when the activity does not implement the interface.
     */
    private DeviceAndGroupHListFragmentCallback mCallback = null;

    private DeviceManager mDeviceManager = DeviceManager.sharedInstance();

    private boolean isUpdated = false;

    /**
     * wether layout is ready or not
     */
    private boolean isLayoutCreated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here so BaseFragment.onActivityCreated installs this layout instead of the base one.
        mContentViewRes = R.layout.fragment_device_and_group_hlist;

        if(getActivity() instanceof DeviceAndGroupHListFragmentCallback){
            mCallback = (DeviceAndGroupHListFragmentCallback)getActivity();
        }else{
            Log.e(TAG, "activity must implement DeviceAndGroupHListFragmentCallback");
        }


    }





    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mLayoutContent = (LinearLayout) getView().findViewById(R.id.layout_content);
        // The updateContent call inside BaseFragment.onActivityCreated stopped early because this
        // flag was still false, so the list is first built by the call below.
        isLayoutCreated = true;
        updateContent();
    }


    /**
     * Stores the name to highlight and rebuilds the whole strip, fetching devices and groups
     * again.
     */
    public void setSelectedDevice(String selectedDevice){
        mSelectedDevices = selectedDevice;
        updateContent();
    }


    @Override
    public void updateContent() {
        // Lets BaseFragment show or hide the content first. Calls made before the layout exists
        // stop after this.
        super.updateContent();
        if(!isLayoutCreated)return;
        // Cleared so that each call starts from an empty list and repeated calls do not stack
        // cells.
        mViewHolders.clear();

        //Step 1: add ALL
        ViewHolder allViewHolder = new ViewHolder();
        allViewHolder.name = "All";
        allViewHolder.type = TYPE_ALL;
        if(mSelectedDevices.equals(allViewHolder.name)){
            allViewHolder.isSelected = true;
        }else{
            allViewHolder.isSelected = false;
        }
        // The All cell has an empty id and no Device.
        allViewHolder.id = "";
        allViewHolder.mCallback = mCallback;
        mViewHolders.add(allViewHolder);

        //Step 2: add device
        DeviceManager.sharedInstance().getDevices(new DeviceManager.GetDevicesCallback() {
            @Override
            public void getDevicesSuccess(List<Device> devices) {
                for (Device device : devices) {
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.name = device.getDeviceName();
                    viewHolder.type = TYPE_DEVICE;
                    if(mSelectedDevices.equals(viewHolder.name)){
                        viewHolder.isSelected = true;
                    }else{
                        viewHolder.isSelected = false;
                    }
                    viewHolder.id = device.id;
                    viewHolder.mCallback = mCallback;
                    viewHolder.device = device;
                    mViewHolders.add(viewHolder);
                }
                updateUI();
            }

            @Override
            public void getDevicesFail() {

            }
        });

        //Step 3: add group
        DeviceManager.sharedInstance().getGroups(new DeviceManager.GetGroupsCallback() {

            // Group cells keep the group's id and groupName, but their device field stays null.
            @Override
            public void getGroupsSuccess(List<Group> groups) {
                for (Group group : groups) {
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.name = group.groupName;
                    viewHolder.type = TYPE_GROUP;
                    if(mSelectedDevices.equals(viewHolder.name)){
                        viewHolder.isSelected = true;
                    }else{
                        viewHolder.isSelected = false;
                    }
                    viewHolder.id = group.id;
                    viewHolder.mCallback = mCallback;
                    mViewHolders.add(viewHolder);
                }
                updateUI();
            }

            @Override
            public void getGroupsFail() {

            }
        });

        // Draws the All cell at once, without waiting for either callback. Each callback redraws
        // again when it appends.
        updateUI();
    }

    private void updateUI(){
        // Skipped when the fragment has no activity or its activity is finishing, since
        // runOnUiThread needs a live activity.
        if(getActivity() != null && !getActivity().isFinishing()){

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mLayoutContent!=null) {
                        List<ViewHolder> viewHolders;
                        // Iterating a synchronized list requires holding its lock. Copying inside
                        // the block holds the lock only for the copy, not while cells are
                        // inflated.
                        synchronized (mViewHolders) {
                            viewHolders = new ArrayList<ViewHolder>(mViewHolders);
                        }
                        // Every redraw replaces all cells with newly inflated views, so earlier
                        // cell views are never reused.
                        mLayoutContent.removeAllViews();
                        for(ViewHolder viewHolder : viewHolders){
                            View cell = viewHolder.getView();
                            mLayoutContent.addView(cell);
                        }


                    }
                }
            });

        }
    }

    /**
     * Activity must implement this interface
     */
    public interface DeviceAndGroupHListFragmentCallback {
        public void onDevicesSelected(ViewHolder viewHolder);
    }

    /**
     * Holds the data for one cell. getView builds a fresh view each time it is called.
     */
    public static class ViewHolder{
        public Device device;
        public boolean isSelected;
        DeviceAndGroupHListFragmentCallback mCallback;

        public String name = "";
        public int type = 0;
        public String id = "";

        /**
         * Inflates hlist_cell through the application context, with no parent. Only a selected
         * cell gets the dark background; other cells keep the layout's default.
         */
        public View getView(){
            LayoutInflater layoutInflater
                    = (LayoutInflater) MyApplication.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View cell = layoutInflater.inflate(R.layout.hlist_cell, null, false);
            TextView txtName = (TextView) cell.findViewById(R.id.txt_name);

            if(isSelected){
                txtName.setBackgroundColor(Color.parseColor("#2B2B2B"));

            }
            txtName.setText(name);

            //TODO: add other type's image

            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only this holder's flag changes; the other cells keep their look until the
                    // strip is rebuilt. mCallback must be non-null here.
                    isSelected = true;
                    mCallback.onDevicesSelected(ViewHolder.this);
                }
            });

            return cell;
        }

    }
}
