/*
 * Lists the descriptive name of each device known to DeviceManager in a vertical ListView.
 * onActivityCreated calls getData once the layout is installed. getData requests the devices with
 * this fragment as the callback and builds the adapter over the names gathered so far.
 * getDevicesSuccess reads each device's Node/DescriptiveName value, replaces mDevices and
 * mDevicesName, and posts the new names to the adapter through the list view before refreshing it.
 * The adapter keeps its own copy of the names.
 */
package com.solrero.orphek.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldetec.lt_adapter.core.DeviceManager;
import com.meldetec.lt_adapter.data.Device;
import com.solrero.orphek.R;

import java.util.ArrayList;
import java.util.List;

public class SettingControlFragment extends BaseFragment implements DeviceManager.GetDevicesCallback {
    private static final String TAG = "SettingControlFrag";


    private DeviceManager mDeviceManager = DeviceManager.sharedInstance();

    /**
     * Replaced as a whole on each successful fetch.
     */
    private List<Device> mDevices = new ArrayList<Device>();

    private ArrayList<String> mDevicesName = new ArrayList<String>();


    private ListViewAdapter mAdapter = null;

    ListView mListView = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before BaseFragment.onActivityCreated reads it to install the layout.
        mContentViewRes = R.layout.fragment_setting_control;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after BaseFragment has set the content view, so list_view_device can be found.
        getData();
    }

    public void getData(){
        // The request is made before the adapter is built. The adapter copies mDevicesName when
        // it is constructed, and names that arrive later are handed to it by getDevicesSuccess.
        mDeviceManager.getDevices(this);
        mListView = (ListView) getView().findViewById(R.id.list_view_device);
        mAdapter = new ListViewAdapter(getContext(), mDevicesName);
        mListView.setAdapter(mAdapter);
        updateUI();
    }
    /**
     * Only notifies the list. mAdapter must already hold the new names, and it exists only after
     * getData has built it.
     */
    public void updateUI(){
        mAdapter.notifyDataSetChanged();
    }
    @Override
    public void getDevicesSuccess(List<Device> devices) {
        // Copied so that later changes to the caller's list do not reach this fragment.
        mDevices = new ArrayList<Device>(devices);

        // collect the descriptive name of each device
        mDevicesName = new ArrayList<String>();
        for(int i =0; i < mDevices.size(); i++){
            String name = mDevices.get(i).getMibVar("Node","DescriptiveName", " ");
            mDevicesName.add(name);
        }
        // Once the list is built, the names are handed to its adapter on the UI thread.
        final ArrayList<String> names = mDevicesName;
        // If getDevices answers synchronously inside getData, mListView is still null here. The
        // names are then picked up by the adapter constructor instead.
        if (mListView != null) {
            // post runs on the thread that owns the list view, so the adapter's list is swapped
            // there before notifyDataSetChanged.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.updataeString(names);
                    updateUI();
                }
            });
        }
    }

    @Override
    public void getDevicesFail() {

    }

    /**
     * Holds its own copy of the names, so a caller's later changes appear only after updataeString
     * followed by notifyDataSetChanged.
     */
    private static class ListViewAdapter extends BaseAdapter {

        Context mContext;
        public ArrayList<String> list = new ArrayList<String>();

        public ListViewAdapter(Context context, ArrayList<String> list){
            mContext = context;
            this.list = new ArrayList<String>(list);
        }

        public void updataeString(ArrayList<String> list){
            this.list = new ArrayList<>(list);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public String getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated only when the ListView offers none, and its
            // text is set on every call.
            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.row_vertical_device_item, parent, false);
            }

            TextView txtDescroption = (TextView)convertView.findViewById(R.id.txt_description);
            txtDescroption.setText(list.get(position));
            return convertView;
        }
    }

}
