/*
 * Lets the user view and edit one colour channel of a lighting Program as a table of time and
 * value rows, and draws all four channels as a 0 to 24 hour line chart with a square marker at the
 * selected channel's level for the current time. setData copies the given Program into mProgram
 * and flattens the selected channel's two curves into the rows behind the list adapter.
 * saveListDataToProgram writes those rows back, and runs from updateChart, from getProgram and
 * from updateSelectedChannel before the channel changes. openChart reads mProgram each time and
 * replaces the chart view in its layout, so a Program must reach setData before the fragment
 * resumes. The adapter exists only from onActivityCreated on, and getProgram and updateChart need
 * it.
 */
package com.solrero.orphek.fragment;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.meldetec.lt_adapter.data.Program;
import com.solrero.orphek.ProgramControlFragmentListViewAdapter;
import com.solrero.orphek.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The fragment is also the adapter's ListViewListener, so the adapter can call updateChart on it.
 */
public class ProgramControlFragment extends BaseFragment implements ProgramControlFragmentListViewAdapter.ListViewListener
{

    /**
     * The chart view now in the chart layout; openChart replaces it on every call.
     */
    private View mChart;
    /**
     * Holds a GetDataInterface callback; the field is package-private, so code in the same package
     * can set it.
     */
    GetDataInterface sGetDataInterface;
    private ArrayList<ArrayList<String>> mProgramList = new ArrayList<ArrayList<String>>();
    // 1 = red, 2 = green, 3 = blue, 4 = white
    private int mSelectedChannel = 1;

    /**
     * Working copy of the program. Each setData call replaces it with a new Program, and all table
     * edits and all chart drawing go through it.
     */
    private Program mProgram;
    /**
     * Row key for a point's time text. saveListDataToProgram reads the literal "Time", so the two
     * must stay equal.
     */
    public static final String FIRST_COLUMN = "Time";
    /**
     * Row key for a point's value text. saveListDataToProgram reads the literal "Value", so the
     * two must stay equal.
     */
    public static final String SECOND_COLUMN = "Value";

    // save group or devices which is controlling
    private String GroupAndDevicesId = "";
    /**
     * Target type stored by updateDevices together with GroupAndDevicesId.
     */
    private int mGroupAndDevicesType = 0;


    /**
     * Table rows, one map per shown curve point. setData rebuilds this list in place, and the same
     * list object is passed to the adapter's constructor.
     */
    private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    /**
     * Stays null until onActivityCreated looks it up.
     */
    ListView mListView = null;
    /**
     * Stays null until onActivityCreated; getProgram and updateChart read its list, so they depend
     * on that step.
     */
    ProgramControlFragmentListViewAdapter mAdapter = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Stores this screen's layout in the field inherited from BaseFragment; in the fragment
        // lifecycle, onCreate runs before the view is created.
        mContentViewRes = R.layout.fragment_program_control;
    }

    /**
     * Builds the list and its adapter once the activity's views exist, then fills the rows from
     * the program.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The list is looked up in the activity's view hierarchy, so the layout must already be
        // attached, as it is by this callback.
        mListView = (ListView)getActivity().findViewById(R.id.list_view_set_time);
        // The adapter is created before setData, so that setData's adapter branch runs and pushes
        // the fresh rows into it.
        mAdapter = new ProgramControlFragmentListViewAdapter(getActivity(), list,this);
        // Copies the current program again into a new Program and rebuilds the rows for the
        // selected channel.
        setData(mProgram);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void onResume()
    {
        super.onResume();
    	// Redraws on every resume, so the marker uses the clock at that moment; this dereferences
    	// mProgram.
    	openChart();
    }

    /**
     * Switches which channel the table edits and the chart highlights.
     */
    public void updateSelectedChannel(int selectedChannel)
    {
        if (mAdapter != null && mProgram != null) {
            // This must run before mSelectedChannel changes. saveListDataToProgram writes into the
            // curves of the channel currently selected, so doing it later would store the old
            // channel's rows in the new channel.
            saveListDataToProgram(mAdapter.list);
            mSelectedChannel = selectedChannel;
            // Rebuilds the rows for the new channel from mProgram, which now holds the saved
            // edits.
            setData(mProgram);
            mAdapter.notifyDataSetChanged();
            // The chart is redrawn so the thick line and the marker move to the new channel.
            openChart();
        }
        else {
            // Before the adapter or program exists, only the choice is recorded; the next setData
            // and openChart use it.
            mSelectedChannel = selectedChannel;
        }
        
    }

    /**
     * Returns the fragment's own Program with the table's edits applied, not the object that was
     * passed to setData. It needs the adapter created in onActivityCreated.
     */
    public Program getProgram()
    {
        saveListDataToProgram(mAdapter.list );
        return mProgram;
    }
    
    /**
     * Parses seven table rows back into the selected channel's two curves of four points each.
     * Rows 0 to 3 set points 0 to 3 of curve 0, and rows 3 to 6 set points 0 to 3 of curve 1. Row
     * 3 therefore sets both the last point of curve 0 and the first point of curve 1, which is the
     * point setData leaves out of curve 0's rows. A channel value outside 1 to 4 matches no case
     * and writes nothing.
     */
    public void saveListDataToProgram(ArrayList<HashMap<String, String>> list){
    	
    	switch (mSelectedChannel) {
		case 3:
			// Time and value are parsed in separate passes; row i supplies both fields of point i.
			for (int i = 0; i < 4; i++) mProgram.blueCurve0.curvePoints.get(i).timestampDisplayStringToValue(list.get(i).get("Time"));
			for (int i = 0; i < 4; i++) mProgram.blueCurve0.curvePoints.get(i).valueDisplayStringToValue(list.get(i).get("Value"));
			
			// The offset i + 3 starts curve 1 on the row that also closed curve 0.
			for (int i = 0; i < 4; i++) mProgram.blueCurve1.curvePoints.get(i).timestampDisplayStringToValue(list.get(i+3).get("Time"));
			for (int i = 0; i < 4; i++) mProgram.blueCurve1.curvePoints.get(i).valueDisplayStringToValue(list.get(i+3).get("Value"));
			
			break;
		// Channel 2 writes the green curves, with the same row layout.
		case 2:
			for (int i = 0; i < 4; i++) mProgram.greenCurve0.curvePoints.get(i).timestampDisplayStringToValue(list.get(i).get("Time"));
			for (int i = 0; i < 4; i++) mProgram.greenCurve0.curvePoints.get(i).valueDisplayStringToValue(list.get(i).get("Value"));
			
			for (int i = 0; i < 4; i++) mProgram.greenCurve1.curvePoints.get(i).timestampDisplayStringToValue(list.get(i+3).get("Time"));
			for (int i = 0; i < 4; i++) mProgram.greenCurve1.curvePoints.get(i).valueDisplayStringToValue(list.get(i+3).get("Value"));
			
			break;
		// Channel 1 writes the red curves.
		case 1:
			for (int i = 0; i < 4; i++) mProgram.redCurve0.curvePoints.get(i).timestampDisplayStringToValue(list.get(i).get("Time"));
			for (int i = 0; i < 4; i++) mProgram.redCurve0.curvePoints.get(i).valueDisplayStringToValue(list.get(i).get("Value"));
			
			
			for (int i = 0; i < 4; i++) mProgram.redCurve1.curvePoints.get(i).timestampDisplayStringToValue(list.get(i+3).get("Time"));
			for (int i = 0; i < 4; i++) mProgram.redCurve1.curvePoints.get(i).valueDisplayStringToValue(list.get(i+3).get("Value"));
			
			break;
		// Channel 4 writes the white curves.
		case 4:
			for (int i = 0; i < 4; i++) mProgram.whiteCurve0.curvePoints.get(i).timestampDisplayStringToValue(list.get(i).get("Time"));
			for (int i = 0; i < 4; i++) mProgram.whiteCurve0.curvePoints.get(i).valueDisplayStringToValue(list.get(i).get("Value"));
			
			
			for (int i = 0; i < 4; i++) mProgram.whiteCurve1.curvePoints.get(i).timestampDisplayStringToValue(list.get(i+3).get("Time"));
			for (int i = 0; i < 4; i++) mProgram.whiteCurve1.curvePoints.get(i).valueDisplayStringToValue(list.get(i+3).get("Value"));
			
			break;
		}
    }

    /**
     * Callback type that supplies rows as lists of strings.
     */
    public interface GetDataInterface
    {
        public ArrayList<ArrayList<String>> getDataList();
    }
    
    /**
     * Stores the target type and id only; the table, program and chart are left as they are.
     */
    public void updateDevices(int type, String groupAndDevicesId){
    	GroupAndDevicesId = groupAndDevicesId;
    	mGroupAndDevicesType = type;
    }

    /**
     * Copies program into a new Program held in mProgram and refills the shared row list with the
     * selected channel's points: every point of curve 0 but the last, then every point of curve 1.
     * With four points per curve that gives 3 + 4 = 7 rows, the layout saveListDataToProgram
     * expects. Each row's text comes from the point's own display-string methods. A channel value
     * outside 1 to 4 leaves the list empty.
     */
    public void setData(Program program)
    {
    	// mProgram becomes a new instance on every call; whether its curves share objects with the
    	// argument depends on the Program copy constructor.
    	mProgram = new Program(program);
    	HashMap<String, String> map = new HashMap<String, String>();
    	// Clearing instead of replacing keeps the same list object the adapter was built with.
    	list.clear();
    	
    	switch (mSelectedChannel) {
		case 3:
			// Curve 0's last point is skipped because saveListDataToProgram fills it from the same
			// row as curve 1's first point.
			for(int i = 0; i < mProgram.blueCurve0.curvePoints.size() - 1; i++){
				// A fresh map for each row; reusing one map would make every row hold the last
				// point's text.
				map = new HashMap<String, String>();
				map.put(FIRST_COLUMN, mProgram.blueCurve0.curvePoints.get(i).timeStampToDisplayString());
				map.put(SECOND_COLUMN, mProgram.blueCurve0.curvePoints.get(i).valueToDisplayString());
				list.add(map);				
			}
			// Curve 1 adds all of its points, continuing the rows after curve 0.
			for(int i = 0; i < mProgram.blueCurve1.curvePoints.size(); i++){
				map = new HashMap<String, String>();
				map.put(FIRST_COLUMN, mProgram.blueCurve1.curvePoints.get(i).timeStampToDisplayString());
				map.put(SECOND_COLUMN, mProgram.blueCurve1.curvePoints.get(i).valueToDisplayString());
				list.add(map);				
			}
			break;
		case 2:
			// Green channel, the same layout of rows as the other channels.
			for(int i = 0; i < mProgram.greenCurve0.curvePoints.size() - 1; i++){
				map = new HashMap<String, String>();
				map.put(FIRST_COLUMN, mProgram.greenCurve0.curvePoints.get(i).timeStampToDisplayString());
				map.put(SECOND_COLUMN, mProgram.greenCurve0.curvePoints.get(i).valueToDisplayString());
				list.add(map);				
			}
			for(int i = 0; i < mProgram.greenCurve1.curvePoints.size(); i++){
				map = new HashMap<String, String>();
				map.put(FIRST_COLUMN, mProgram.greenCurve1.curvePoints.get(i).timeStampToDisplayString());
				map.put(SECOND_COLUMN, mProgram.greenCurve1.curvePoints.get(i).valueToDisplayString());
				list.add(map);				
			}
			break;
		case 1:
			// Red channel, the default selection.
			for(int i = 0; i < mProgram.redCurve0.curvePoints.size() - 1; i++){
				map = new HashMap<String, String>();
				map.put(FIRST_COLUMN, mProgram.redCurve0.curvePoints.get(i).timeStampToDisplayString());
				map.put(SECOND_COLUMN, mProgram.redCurve0.curvePoints.get(i).valueToDisplayString());
				list.add(map);				
			}
			for(int i = 0; i < mProgram.redCurve1.curvePoints.size(); i++){
				map = new HashMap<String, String>();
				map.put(FIRST_COLUMN, mProgram.redCurve1.curvePoints.get(i).timeStampToDisplayString());
				map.put(SECOND_COLUMN, mProgram.redCurve1.curvePoints.get(i).valueToDisplayString());
				list.add(map);				
			}
			break;
		case 4:
			// White channel.
			for(int i = 0; i < mProgram.whiteCurve0.curvePoints.size() - 1; i++){
				map = new HashMap<String, String>();
				map.put(FIRST_COLUMN, mProgram.whiteCurve0.curvePoints.get(i).timeStampToDisplayString());
				map.put(SECOND_COLUMN, mProgram.whiteCurve0.curvePoints.get(i).valueToDisplayString());
				list.add(map);				
			}
			for(int i = 0; i < mProgram.whiteCurve1.curvePoints.size(); i++){
				map = new HashMap<String, String>();
				map.put(FIRST_COLUMN, mProgram.whiteCurve1.curvePoints.get(i).timeStampToDisplayString());
				map.put(SECOND_COLUMN, mProgram.whiteCurve1.curvePoints.get(i).valueToDisplayString());
				list.add(map);				
			}
			break;
		}
    	
    	// Null before onActivityCreated; until then the rows wait in list, which the adapter is
    	// later built over.
    	if (mAdapter != null) {
			mAdapter.setData(list);
            mAdapter.notifyDataSetChanged();			
		}
    }
    
    /**
     * Rebuilds the whole chart from mProgram: one line per channel over 0 to 24 hours, plus a
     * one-point series marking the selected channel's value now. Each channel line is curve 0
     * without its last point, then curve 1, then a closing point at hour 24 with value 0. The
     * marker comes from the latest point at or before the current time, taking the straight line
     * from it to the next point. The old chart view is removed before the new one is added.
     */
    public void openChart(){
    	 // Current time as fractional hours at minute precision; seconds are ignored. At 14:30 it
    	 // is (14*3600 + 30*60) / 3600.0 = 52200 / 3600.0 = 14.5.
    	 double time = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY)* 3600 + Calendar.getInstance().get(Calendar.MINUTE) * 60) / 3600.0;
    	
         // These hold the marker point. Each gets at most one entry, and both stay empty when no
         // point lies at or before the current time.
         ArrayList<Double> listX = new ArrayList<Double>();
         ArrayList<Integer> listY = new ArrayList<Integer>();

    	 // Values other than 1 to 4 go to the default branch, which uses the red curves like
    	 // channel 1.
    	 switch (mSelectedChannel) {
 		case 3:
 				//find the last point of the second curve at or before the current time
 				boolean currentTimeFindNextValue = false;
 				// Searches curve 1 from its last point backwards, so the first match is the latest
 				// point whose time has already passed.
 				for(int i = mProgram.blueCurve1.curvePoints.size() - 1; i >= 0; i--){
 					
	     			// Timestamps are divided by 3600.0 so they compare in hours with time.
	     			double hour = (mProgram.blueCurve1.curvePoints.get(i).timestamp / 3600.0);
	     			if(time >= hour){
	     				// value stays 0 unless the line formula runs. It is truncated toward zero
	     				// when stored as an int, so 49.9 becomes 49.
	     				double value = 0;	
	     				currentTimeFindNextValue = true;

	     				listX.add(time);

	     				//--------------------------------------------------
	     				//  calculate line formula
	     				double startTime = mProgram.blueCurve1.curvePoints.get(i).timestamp / 3600.0; //hour			
	     				double startValue = mProgram.blueCurve1.curvePoints.get(i).value; 	

	     				// When the found point is the last one, the segment ends at the chart's
	     				// closing point, hour 24, value 0.
	     				double endTime = i == (mProgram.blueCurve1.curvePoints.size() - 1) ? 24 :  (mProgram.blueCurve1.curvePoints.get(i + 1).timestamp / 3600.0);//hour		
	     				// The value 0 at hour 24 matches the closing point given to the line
	     				// series below, so the marker sits on the drawn line.
	     				double endValue = i == (mProgram.blueCurve1.curvePoints.size() - 1) ? 0 :  mProgram.blueCurve1.curvePoints.get(i + 1).value; 	
	     				// m first holds the time difference. Two points at the same time give
	     				// zero, which is caught before dividing and yields value 0.
	     				double m = startTime - endTime;


	     				if (m == 0) {
	     					value = 0;
	     				}
	     				else{

	     					// Slope and intercept of the line through the two points. With points
	     					// at 18h value 80 and 22h value 20, m = 60 / -4 = -15 and c = 80 + 270
	     					// = 350, so at 20h the value is -300 + 350 = 50. From a last point at
	     					// 22h value 20, time 23 gives m = -10, c = 240 and value 10.
	     					m = (startValue - endValue) / m;
	     					double c = startValue - m * startTime;
	     					//calculate value
	     					 value = time * m + c;
	     				}
	     				//--------------------------------------------------

	     				listY.add((int) value);
	 				 	// Stops at the first match, so at most one marker point is added.
	 				 	break;

	     			}
	     		}
 				//if time less than first time data, draw with next the program
 				if(!currentTimeFindNextValue){
 					// This runs only when the current time is earlier than curve 1's first point;
 					// the marker then comes from curve 0.
 					double value = 0;	

 					// Starts at the second-to-last point so that i + 1 is always a valid index;
 					// curve 0's last point serves only as a segment end.
 					for (int i = mProgram.blueCurve0.curvePoints.size() - 2 ; i >= 0; i--) {
 						
	     				
	     				double hour = (mProgram.blueCurve0.curvePoints.get(i).timestamp / 3600.0);
	     				if(time >= hour){
		     				listX.add(time);
	     					//--------------------------------------------------
	     					//  calculate line formula
	     					double startTime = mProgram.blueCurve0.curvePoints.get(i + 1).timestamp / 3600.0; //hour			
	     					// Here start is the later point i + 1 and end is the earlier point i.
	     					// The slope formula gives the same line either way round.
	     					double startValue = mProgram.blueCurve0.curvePoints.get(i + 1).value; 	

	     					double endTime = mProgram.blueCurve0.curvePoints.get(i).timestamp / 3600.0;	//hour	
	     					double endValue = mProgram.blueCurve0.curvePoints.get(i).value; 	
	     					double m = endTime - startTime;

	     					if (m == 0) {
	     						value = 0;
	     					}
	     					else{

	     						// With curve 0 points at 6h value 0 and 8h value 100, time 7 gives
	     						// m = -100 / -2 = 50, c = 0 - 300 = -300 and value 350 - 300 = 50.
	     						// If the time is earlier than curve 0's first point, no segment
	     						// matches and no marker is drawn.
	     						m = (endValue - startValue) / m;
	     						double c = endValue - m * endTime;
	     						//calculate value
	     						 value = time * m + c;
	     					}

	     					//--------------------------------------------------
		     				listY.add((int) value);

		     				break;

	     				}
					}
				}


 			
 			break;
 		// Channel 2 runs the same two-stage search on the green curves.
 		case 2:
 			//find the last point of the second curve at or before the current time
 			boolean currentTimeFindNextValue2 = false;
 			// Latest green curve 1 point at or before now, interpolated toward the next point or
 			// toward hour 24.
 			for(int i = mProgram.greenCurve1.curvePoints.size() - 1; i >= 0; i--){
     			double hour = (mProgram.greenCurve1.curvePoints.get(i).timestamp / 3600.0);
     			if(time >= hour){
     				double value = 0;	
     				currentTimeFindNextValue2 = true;

     				listX.add(time);

     				//--------------------------------------------------
     				//  calculate line formula
     				double startTime = mProgram.greenCurve1.curvePoints.get(i).timestamp / 3600.0; //hour			
     				double startValue = mProgram.greenCurve1.curvePoints.get(i).value; 	

     				double endTime = i == (mProgram.greenCurve1.curvePoints.size() - 1) ? 24 :  (mProgram.greenCurve1.curvePoints.get(i + 1).timestamp / 3600.0);//hour		
     				double endValue = i == (mProgram.greenCurve1.curvePoints.size() - 1) ? 0 :  mProgram.greenCurve1.curvePoints.get(i + 1).value; 	
     				double m = startTime - endTime;


     				if (m == 0) {
     					value = 0;
     				}
     				else{

     					m = (startValue - endValue) / m;
     					double c = startValue - m * startTime;
     					//calculate value
     					 value = time * m + c;
     				}
     				//--------------------------------------------------

     				listY.add((int) value);
 				 	break;

     			}
     		}
			//if time less than first time data, draw with next the program
			if(!currentTimeFindNextValue2){
				// Green fallback to curve 0 when now is earlier than curve 1 begins.
				double value = 0;	

				for (int i = mProgram.greenCurve0.curvePoints.size() - 2 ; i >= 0; i--) {
    				double hour = (mProgram.greenCurve0.curvePoints.get(i).timestamp / 3600.0);
    				if(time >= hour){
	     				listX.add(time);

    					//--------------------------------------------------
    					//  calculate line formula
    					double startTime = mProgram.greenCurve0.curvePoints.get(i + 1).timestamp / 3600.0; //hour			
    					double startValue = mProgram.greenCurve0.curvePoints.get(i + 1).value; 	

    					double endTime = mProgram.greenCurve0.curvePoints.get(i).timestamp / 3600.0;	//hour	
    					double endValue = mProgram.greenCurve0.curvePoints.get(i).value; 	
    					double m = endTime - startTime;

    					if (m == 0) {
    						value = 0;
    					}
    					else{

    						m = (endValue - startValue) / m;
    						double c = endValue - m * endTime;
    						//calculate value
    						 value = time * m + c;
    					}

    					//--------------------------------------------------
	     				listY.add((int) value);

	     				break;

    				}
				}
			}
 			
 			break;
 		// Channel 1 runs the search on the red curves.
 		case 1:
 			//find the last point of the second curve at or before the current time
 			boolean currentTimeFindNextValue3 = false;
 			for(int i = mProgram.redCurve1.curvePoints.size() - 1; i >= 0; i--){
     			double hour = (mProgram.redCurve1.curvePoints.get(i).timestamp / 3600.0);
     			if(time >= hour){
     				double value = 0;	
     				currentTimeFindNextValue3 = true;

     				listX.add(time);

     				//--------------------------------------------------
     				//  calculate line formula
     				double startTime = mProgram.redCurve1.curvePoints.get(i).timestamp / 3600.0; //hour			
     				double startValue = mProgram.redCurve1.curvePoints.get(i).value; 	

     				double endTime = i == (mProgram.redCurve1.curvePoints.size() - 1) ? 24 :  (mProgram.redCurve1.curvePoints.get(i + 1).timestamp / 3600.0);//hour		
     				double endValue = i == (mProgram.redCurve1.curvePoints.size() - 1) ? 0 :  mProgram.redCurve1.curvePoints.get(i + 1).value; 	
     				double m = startTime - endTime;


     				if (m == 0) {
     					value = 0;
     				}
     				else{

     					m = (startValue - endValue) / m;
     					double c = startValue - m * startTime;
     					//calculate value
     					 value = time * m + c;
     				}
     				//--------------------------------------------------

     				listY.add((int) value);
 				 	break;

     			}
     		}
			//if time less than first time data, draw with next the program
			if(!currentTimeFindNextValue3){
				// Red fallback to curve 0, used before curve 1's first point.
				double value = 0;	

				for (int i = mProgram.redCurve0.curvePoints.size() - 2 ; i >= 0; i--) {
    				double hour = (mProgram.redCurve0.curvePoints.get(i).timestamp / 3600.0);
    				if(time >= hour){
	     				listX.add(time);

    					//--------------------------------------------------
    					//  calculate line formula
    					double startTime = mProgram.redCurve0.curvePoints.get(i + 1).timestamp / 3600.0; //hour			
    					double startValue = mProgram.redCurve0.curvePoints.get(i + 1).value; 	

    					double endTime = mProgram.redCurve0.curvePoints.get(i).timestamp / 3600.0;	//hour	
    					double endValue = mProgram.redCurve0.curvePoints.get(i).value; 	
    					double m = endTime - startTime;

    					if (m == 0) {
    						value = 0;
    					}
    					else{

    						m = (endValue - startValue) / m;
    						double c = endValue - m * endTime;
    						//calculate value
    						 value = time * m + c;
    					}

    					//--------------------------------------------------
	     				listY.add((int) value);

	     				break;

    				}
				}
			}
 			
 			break;
 		// Channel 4 runs the search on the white curves.
 		case 4:
 			//find the last point of the second curve at or before the current time
 			boolean currentTimeFindNextValue4 = false;
 			for(int i = mProgram.whiteCurve1.curvePoints.size() - 1; i >= 0; i--){
     			double hour = (mProgram.whiteCurve1.curvePoints.get(i).timestamp / 3600.0);
     			if(time >= hour){
     				double value = 0;	
     				currentTimeFindNextValue4 = true;

     				listX.add(time);

     				//--------------------------------------------------
     				//  calculate line formula
     				double startTime = mProgram.whiteCurve1.curvePoints.get(i).timestamp / 3600.0; //hour			
     				double startValue = mProgram.whiteCurve1.curvePoints.get(i).value; 	

     				double endTime = i == (mProgram.whiteCurve1.curvePoints.size() - 1) ? 24 :  (mProgram.whiteCurve1.curvePoints.get(i + 1).timestamp / 3600.0);//hour		
     				double endValue = i == (mProgram.whiteCurve1.curvePoints.size() - 1) ? 0 :  mProgram.whiteCurve1.curvePoints.get(i + 1).value; 	
     				double m = startTime - endTime;


     				if (m == 0) {
     					value = 0;
     				}
     				else{

     					m = (startValue - endValue) / m;
     					double c = startValue - m * startTime;
     					//calculate value
     					 value = time * m + c;
     				}
     				//--------------------------------------------------

     				listY.add((int) value);
 				 	break;

     			}
     		}
			//if time less than first time data, draw with next the program
			if(!currentTimeFindNextValue4){
				// White fallback to curve 0.
				double value = 0;	

				for (int i = mProgram.whiteCurve0.curvePoints.size() - 2 ; i >= 0; i--) {
    				double hour = (mProgram.whiteCurve0.curvePoints.get(i).timestamp / 3600.0);
    				if(time >= hour){
	     				listX.add(time);

    					//--------------------------------------------------
    					//  calculate line formula
    					double startTime = mProgram.whiteCurve0.curvePoints.get(i + 1).timestamp / 3600.0; //hour			
    					double startValue = mProgram.whiteCurve0.curvePoints.get(i + 1).value; 	

    					double endTime = mProgram.whiteCurve0.curvePoints.get(i).timestamp / 3600.0;	//hour	
    					double endValue = mProgram.whiteCurve0.curvePoints.get(i).value; 	
    					double m = endTime - startTime;

    					if (m == 0) {
    						value = 0;
    					}
    					else{

    						m = (endValue - startValue) / m;
    						double c = endValue - m * endTime;
    						//calculate value
    						 value = time * m + c;
    					}

    					//--------------------------------------------------
	     				listY.add((int) value);

	     				break;

    				}
				}
			}
			
 			break;
 		
 		default:
 			// Same search as channel 1 on the red curves; for such a channel value setData has
 			// produced no table rows.
 			boolean currentTimeFindNextValue5 = false;
 			for(int i = mProgram.redCurve1.curvePoints.size() - 1; i >= 0; i--){
     			double hour = (mProgram.redCurve1.curvePoints.get(i).timestamp / 3600.0);
     			if(time >= hour){
     				double value = 0;	
     				currentTimeFindNextValue5 = true;

     				listX.add(time);

     				//--------------------------------------------------
     				//  calculate line formula
     				double startTime = mProgram.redCurve1.curvePoints.get(i).timestamp / 3600.0; //hour			
     				double startValue = mProgram.redCurve1.curvePoints.get(i).value; 	

     				double endTime = i == (mProgram.redCurve1.curvePoints.size() - 1) ? 24 :  (mProgram.redCurve1.curvePoints.get(i + 1).timestamp / 3600.0);//hour		
     				double endValue = i == (mProgram.redCurve1.curvePoints.size() - 1) ? 0 :  mProgram.redCurve1.curvePoints.get(i + 1).value; 	
     				double m = startTime - endTime;


     				if (m == 0) {
     					value = 0;
     				}
     				else{

     					m = (startValue - endValue) / m;
     					double c = startValue - m * startTime;
     					//calculate value
     					 value = time * m + c;
     				}
     				//--------------------------------------------------

     				listY.add((int) value);
 				 	break;

     			}
     		}
			//if time less than first time data, draw with next the program
			if(!currentTimeFindNextValue5){
				double value = 0;	

				for (int i = mProgram.redCurve0.curvePoints.size() - 2 ; i >= 0; i--) {
    				double hour = (mProgram.redCurve0.curvePoints.get(i).timestamp / 3600.0);
    				if(time >= hour){
	     				listX.add(time);

    					//--------------------------------------------------
    					//  calculate line formula
    					double startTime = mProgram.redCurve0.curvePoints.get(i + 1).timestamp / 3600.0; //hour			
    					double startValue = mProgram.redCurve0.curvePoints.get(i + 1).value; 	

    					double endTime = mProgram.redCurve0.curvePoints.get(i).timestamp / 3600.0;	//hour	
    					double endValue = mProgram.redCurve0.curvePoints.get(i).value; 	
    					double m = endTime - startTime;

    					if (m == 0) {
    						value = 0;
    					}
    					else{

    						m = (endValue - startValue) / m;
    						double c = endValue - m * endTime;
    						//calculate value
    						 value = time * m + c;
    					}

    					//--------------------------------------------------
	     				listY.add((int) value);

	     				break;

    				}
				}
			}
 			break;
 		}

        // Line points are built for all four channels whatever the selection, so every channel is
        // drawn; only the line width sets the selected one apart.
        ArrayList<Double> redDataListX = new ArrayList<Double>();
        ArrayList<Integer> redDataListY = new ArrayList<Integer>();
        // Skips curve 0's last point, as setData does, because saveListDataToProgram gives it the
        // same row as curve 1's first point.
        for (int i = 0; i < mProgram.redCurve0.curvePoints.size() - 1; i++)
        {
            // Casting to double before dividing keeps the fraction of an hour.
            redDataListX.add((double)mProgram.redCurve0.curvePoints.get(i).timestamp / 3600.0);
            redDataListY.add(mProgram.redCurve0.curvePoints.get(i).value);
        }
        for (int i = 0; i < mProgram.redCurve1.curvePoints.size(); i++)
        {
            redDataListX.add((double)mProgram.redCurve1.curvePoints.get(i).timestamp / 3600.0);
            redDataListY.add(mProgram.redCurve1.curvePoints.get(i).value);
        }
        ArrayList<Double> greenDataListX = new ArrayList<Double>();
        ArrayList<Integer> greenDataListY = new ArrayList<Integer>();
        for (int i = 0; i < mProgram.greenCurve0.curvePoints.size() - 1; i++)
        {
            greenDataListX.add((double)mProgram.greenCurve0.curvePoints.get(i).timestamp / 3600.0);
            greenDataListY.add(mProgram.greenCurve0.curvePoints.get(i).value);
        }
        for (int i = 0; i < mProgram.greenCurve1.curvePoints.size(); i++)
        {
            greenDataListX.add((double)mProgram.greenCurve1.curvePoints.get(i).timestamp / 3600.0);
            greenDataListY.add(mProgram.greenCurve1.curvePoints.get(i).value);
        }
        ArrayList<Double> blueDataListX = new ArrayList<Double>();
        ArrayList<Integer> blueDataListY = new ArrayList<Integer>();
        for (int i = 0; i < mProgram.blueCurve0.curvePoints.size() - 1; i++)
        {
            blueDataListX.add((double)mProgram.blueCurve0.curvePoints.get(i).timestamp / 3600.0);
            blueDataListY.add(mProgram.blueCurve0.curvePoints.get(i).value);
        }
        for (int i = 0; i < mProgram.blueCurve1.curvePoints.size(); i++)
        {
            blueDataListX.add((double)mProgram.blueCurve1.curvePoints.get(i).timestamp / 3600.0);
            blueDataListY.add(mProgram.blueCurve1.curvePoints.get(i).value);
        }
        ArrayList<Double> whiteDataListX = new ArrayList<Double>();
        ArrayList<Integer> whiteDataListY = new ArrayList<Integer>();
        for (int i = 0; i < mProgram.whiteCurve0.curvePoints.size() - 1; i++)
        {
            whiteDataListX.add((double)mProgram.whiteCurve0.curvePoints.get(i).timestamp / 3600.0);
            whiteDataListY.add(mProgram.whiteCurve0.curvePoints.get(i).value);
        }
        for (int i = 0; i < mProgram.whiteCurve1.curvePoints.size(); i++)
        {
            whiteDataListX.add((double)mProgram.whiteCurve1.curvePoints.get(i).timestamp / 3600.0);
            whiteDataListY.add(mProgram.whiteCurve1.curvePoints.get(i).value);
        }
        
        
        // Copies the marker lists into arrays; their length is 0 or 1.
        double datasX[] = new double [listX.size()];
        for (int i = 0; i < listX.size(); i++) {
        	datasX[i] = listX.get(i);
        }
        
        int datasY[] = new int [listY.size()];
        for (int i = 0; i < listY.size(); i++) {
        	datasY[i] = listY.get(i);
		}

        // One extra slot for a closing point at hour 24 with value 0, so each line reaches the
        // right edge of the axis. Three curve 0 points and four curve 1 points plus the closing
        // point make 8.
        double redDatasX[] = new double [redDataListX.size()+ 1];
        for (int i = 0; i < redDataListX.size(); i++) {
        	redDatasX[i] = redDataListX.get(i);
        }
        redDatasX[redDataListX.size()] = 24;
        int redDatasY[] = new int [redDataListY.size()+ 1];
        for (int i = 0; i < redDataListY.size(); i++) {
            redDatasY[i] = redDataListY.get(i);
		}
        // Indexed by the X list size; both lists got one entry per point, so the sizes match.
        redDatasY[redDataListX.size()] = 0;
        double greenDatasX[] = new double [greenDataListX.size()+ 1];
        for (int i = 0; i < greenDataListX.size(); i++) {
        	greenDatasX[i] = greenDataListX.get(i);
        }
        greenDatasX[greenDataListX.size()] = 24;
                
        int greenDatasY[] = new int [greenDataListY.size()+ 1];
        for (int i = 0; i < greenDataListY.size(); i++) {
			greenDatasY[i] = greenDataListY.get(i);
		}
        greenDatasY[greenDataListY.size()] = 0;
        
        double blueDatasX[] = new double [blueDataListX.size()+ 1];
        for (int i = 0; i < blueDataListX.size(); i++) {
        	blueDatasX[i] = blueDataListX.get(i);
        }
        blueDatasX[blueDataListX.size()] = 24;
                
        int blueDatasY[] = new int [blueDataListY.size()+ 1];
        for (int i = 0; i < blueDataListY.size(); i++) {
			blueDatasY[i] = blueDataListY.get(i);
		}
        blueDatasY[blueDataListY.size()] = 0;
        
        double whiteDatasX[] = new double [whiteDataListX.size()+ 1];
        for (int i = 0; i < whiteDataListX.size(); i++) {
        	whiteDatasX[i] = whiteDataListX.get(i);
        }
        whiteDatasX[whiteDataListX.size()] = 24;
                
        int whiteDatasY[] = new int [whiteDataListY.size()+ 1];
        for (int i = 0; i < whiteDataListY.size(); i++) {
			whiteDatasY[i] = whiteDataListY.get(i);
		}
        whiteDatasY[whiteDataListY.size()] = 0;
        
        
        
        // The series titles label the legend entries.
        XYSeries redSeries = new XYSeries("channel1");
        XYSeries greenSeries = new XYSeries("channel2");
        XYSeries blueSeries = new XYSeries("channel3");
        XYSeries whiteSeries = new XYSeries("channel4");
        // Empty title for the marker series.
        XYSeries currentTimeSeries = new XYSeries("");
        
        // Adding data to the four channel series, each up to its own length
        for (int i = 0; i < Math.max(Math.max(redDatasX.length, greenDatasX.length), Math.max(blueDatasX.length, whiteDatasX.length)); i++) 
        {          
        	// The four series may differ in length, so within a loop up to the longest, each one
        	// is guarded by its own array length.
        	if (i < redDatasX.length) redSeries.add(redDatasX[i], redDatasY[i]);
        	if (i < greenDatasX.length) greenSeries.add(greenDatasX[i], greenDatasY[i]);
        	if (i < blueDatasX.length) blueSeries.add(blueDatasX[i], blueDatasY[i]);
        	if (i < whiteDatasX.length) whiteSeries.add(whiteDatasX[i], whiteDatasY[i]);
        }
        
        // Adding data to currentTimeSeries Series
        for (int i = 0; i < datasX.length; i++) 
        {          
        	// Adds the marker point, if the search found one.
        	currentTimeSeries.add(datasX[i], datasY[i]);
        }

        // Creating a dataset to hold each series
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // Adding the series to the dataset
        dataset.addSeries(redSeries);
        // Series order here must match the renderer order below, because renderers pair with
        // series by position: red, green, blue, white, then the marker.
        dataset.addSeries(greenSeries);
        dataset.addSeries(blueSeries);
        dataset.addSeries(whiteSeries);
        dataset.addSeries(currentTimeSeries);
 
 
        // Creating XYSeriesRenderer to customize currentTimeSeries
        XYSeriesRenderer currentTimeSeriesRenderer = new XYSeriesRenderer();
        // Marker style: a filled square with its value shown as a label and a line width of 0, so
        // only the point appears.
        currentTimeSeriesRenderer.setFillPoints(true);
        currentTimeSeriesRenderer.setPointStrokeWidth(8);
        currentTimeSeriesRenderer.setDisplayChartValues(true);
        currentTimeSeriesRenderer.setDisplayChartValuesDistance(50);
        currentTimeSeriesRenderer.setLineWidth(0f);
        currentTimeSeriesRenderer.setPointStyle(PointStyle.SQUARE);
        currentTimeSeriesRenderer.setStroke(BasicStroke.SOLID);
        currentTimeSeriesRenderer.setDisplayBoundingPoints(true);
        currentTimeSeriesRenderer.setChartValuesTextSize(20);
        currentTimeSeriesRenderer.setShowLegendItem(true); 

        // Creating XYSeriesRenderer to customize channel-1
        XYSeriesRenderer red = new XYSeriesRenderer();
        red.setColor(Color.RED);
        red.setFillPoints(true);
        if (mSelectedChannel == 1) {
        	// The marker takes the selected channel's colour. For a channel value outside 1 to 4,
        	// none of these branches sets its colour.
        	currentTimeSeriesRenderer.setColor(Color.RED);
        	// The selected channel is drawn at width 6 and the others at width 2.
        	red.setLineWidth(6);
		}else{
			red.setLineWidth(2);
		}
        red.setDisplayChartValues(false);
        red.setDisplayChartValuesDistance(10);
        red.setPointStyle(PointStyle.POINT);
        red.setStroke(BasicStroke.SOLID);
 
        XYSeriesRenderer green = new XYSeriesRenderer();
        green.setColor(Color.GREEN);
        green.setFillPoints(true);
        // Green is highlighted when channel 2 is selected.
        if (mSelectedChannel == 2) {
        	currentTimeSeriesRenderer.setColor(Color.GREEN);
        	green.setLineWidth(6);
		}else{
			green.setLineWidth(2);
		}
        green.setDisplayChartValues(false);
        green.setDisplayChartValuesDistance(10);
        green.setPointStyle(PointStyle.POINT);
        green.setStroke(BasicStroke.SOLID);        
 
        XYSeriesRenderer blue = new XYSeriesRenderer();
        blue.setColor(Color.BLUE);
        blue.setFillPoints(true);
        // Blue is highlighted when channel 3 is selected.
        if (mSelectedChannel == 3) {
        	currentTimeSeriesRenderer.setColor(Color.BLUE);
        	blue.setLineWidth(6);
		}else{
			blue.setLineWidth(2);
		}
        blue.setDisplayChartValues(false);
        blue.setDisplayChartValuesDistance(10);
        blue.setPointStyle(PointStyle.POINT);
        blue.setStroke(BasicStroke.SOLID);
        
        XYSeriesRenderer white = new XYSeriesRenderer();
        white.setColor(Color.WHITE);
        white.setFillPoints(true);
        // White is highlighted when channel 4 is selected.
        if (mSelectedChannel == 4) {
        	currentTimeSeriesRenderer.setColor(Color.WHITE);
        	white.setLineWidth(6);
		}else{
			white.setLineWidth(2);
		}
        white.setDisplayChartValues(false);
        white.setDisplayChartValuesDistance(10);
        white.setPointStyle(PointStyle.POINT);
        white.setStroke(BasicStroke.SOLID);

        XYMultipleSeriesRenderer multipleRender = new XYMultipleSeriesRenderer();
        // No automatic X labels; the explicit hour labels added below take their place.
        multipleRender.setXLabels(0);
        multipleRender.setChartTitle("");
        multipleRender.setXTitle("");
        multipleRender.setYTitle("");

        multipleRender.setChartTitleTextSize(28);
        multipleRender.setAxisTitleTextSize(24);
        multipleRender.setLabelsTextSize(24);
        multipleRender.setZoomButtonsVisible(false);
        // Pan, zoom and click are all turned off, so the chart is a fixed picture of the day.
        multipleRender.setPanEnabled(false,false);
        multipleRender.setClickEnabled(false);
        multipleRender.setZoomEnabled(false,false);
        multipleRender.setShowGridY(true);
        multipleRender.setShowGridX(true);
        multipleRender.setFitLegend(true);
        multipleRender.setShowGrid(true);
        multipleRender.setZoomEnabled(false);
        multipleRender.setExternalZoomEnabled(false);
        multipleRender.setAntialiasing(true);
        multipleRender.setInScroll(false);
        multipleRender.setLegendHeight(30);
        multipleRender.setXLabelsAlign(Paint.Align.CENTER);
        multipleRender.setYLabelsAlign(Paint.Align.RIGHT);
        multipleRender.setYLabels(10);
        // The Y axis tops out at 100, while X spans the full day from 0 to 24 hours.
        multipleRender.setYAxisMax(100);
        multipleRender.setXAxisMin(0);
        multipleRender.setXAxisMax(24);
        multipleRender.setBackgroundColor(Color.TRANSPARENT);
        multipleRender.setApplyBackgroundColor(true);
        multipleRender.setScale(2f);
        multipleRender.setPointSize(12);
        multipleRender.setMargins(new int[] {30, 30, 30, 30});

        

        // Labels each whole hour: 25 labels from 0 to 24 inclusive.
        for (int i = 0; i <= 24; i++) {
        	multipleRender.addXTextLabel(i, String.valueOf(i));
        	
		}
        
        // Renderers are added in the same order as the series in the dataset.
        multipleRender.addSeriesRenderer(red);        
        multipleRender.addSeriesRenderer(green);
        multipleRender.addSeriesRenderer(blue);
        multipleRender.addSeriesRenderer(white);
        multipleRender.addSeriesRenderer(currentTimeSeriesRenderer);


        
        // Creating a Line Chart
        LinearLayout chartLayout = (LinearLayout) getActivity().findViewById(R.id.dashboard_chart_layout);
        // Clears the previous chart so that repeated calls replace it rather than stacking views.
        chartLayout.removeAllViews();
        // mChart keeps a reference to the view just added.
        mChart = ChartFactory.getLineChartView(getActivity(), dataset, multipleRender);
        chartLayout.addView(mChart);
    }

	/**
	 * ListViewListener callback from the adapter: copies its rows into mProgram, then redraws so
	 * the chart follows the edited values.
	 */
	@Override
	public void updateChart() {
        saveListDataToProgram(mAdapter.list );
        openChart();
	}

}
