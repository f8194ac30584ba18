/*
 * Supplies a base for fragments built on ProgressFragment. A subclass sets mContentViewRes, and
 * optionally mHasProgress and mEmptyTextContentRes, before onActivityCreated installs that layout
 * and calls updateContent to choose between the content and the progress view. The empty state is
 * shown through a txt_empty TextView in the fragment's own layout. The loading methods toggle a
 * progress_bar_container view from the UI thread.
 */
package com.solrero.orphek.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devspark.progressfragment.ProgressFragment;
import com.solrero.orphek.R;

public class BaseFragment extends ProgressFragment {
    private static final String TAG = "BaseFragment";

    /**
     * When true, updateContent keeps the content hidden behind ProgressFragment's progress view.
     * Set it before onActivityCreated, or call updateContent again after changing it.
     */
    protected boolean mHasProgress = false;

    /**
     * Subclasses overwrite this in onCreate, which runs before onActivityCreated reads it.
     */
    protected int mContentViewRes = R.layout.fragment_base;
    protected int mEmptyTextContentRes = R.string.empty_content;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout must be installed before updateContent, because showing or hiding content
        // acts on that view.
        setContentView(mContentViewRes);
        updateContent();
    }

    public void updateContent(){
        setContentShown(!mHasProgress);
    }

    @Override
    public void setContentEmpty(boolean isEmpty){
        if(getView() == null){
            return;
        }
        TextView textView = (TextView) getView().findViewById(R.id.txt_empty);
        if(textView != null){
            textView.setText(mEmptyTextContentRes);
            textView.setVisibility(isEmpty?View.VISIBLE:View.GONE);
        }
    }

    private RelativeLayout mLoadingContent;
    public void showLoadingContent(){
        if(getView().findViewById(R.id.progress_bar_container)!=null){
            // The change is posted to the UI thread, so these methods can be called from
            // background callbacks. The view is looked up again inside the Runnable because it may
            // be destroyed before it runs.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View view = getView();
                    if(view != null){
                        mLoadingContent = (RelativeLayout)view.findViewById(R.id.progress_bar_container);
                        mLoadingContent.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

    }
    public void hideLoadingContent(){
        if(getView().findViewById(R.id.progress_bar_container)!=null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View view = getView();
                    if(view != null){
                        mLoadingContent = (RelativeLayout)view.findViewById(R.id.progress_bar_container);
                        mLoadingContent.setVisibility(View.GONE);
                    }
                }
            });

        }

    }

}
