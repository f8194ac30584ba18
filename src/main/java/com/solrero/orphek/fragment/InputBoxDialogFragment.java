package com.solrero.orphek.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrero.orphek.R;

//This is self made input box dialog template, customizable
public class InputBoxDialogFragment extends DialogFragment {


    private TextView text_dialog_title;
    private EditText edit_text_input;
    private TextView text_dialog_content;

    private String mType;
    private String mTitle;
    private String mContent;
    private String mInput;

    /**
     * Call this before the dialog is shown. The values live only in fields and are read once in
     * onCreateDialog, so they are not restored when the fragment is recreated.
     */
    public void updateDialog(String type, String title, String description){
        mType = type;
        mTitle = title;
        mContent = description;
    }
    /**
     * Returns the tag passed to updateDialog, so a host can tell apart several of these dialogs
     * that report to one listener.
     */
    public String getType(){
        return mType;
    }

    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     * Each method passes the DialogFragment in case the host needs to query it. */
    public interface InputBoxDialogListener {
        public void onDialogPositiveClick(DialogFragment dialog, String input);
        public void onDialogNegativeClick(DialogFragment dialog);
    }

    // Use this instance of the interface to deliver action events
    InputBoxDialogListener mListener;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        // Built fresh on every call, so the title and content reflect the updateDialog values at
        // creation time.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_input_box, null);

        //custom tittle
        text_dialog_title = (TextView) view.findViewById(R.id.text_dialog_title);
        text_dialog_title.setText(mTitle);

        //custom input data
        edit_text_input = (EditText) view.findViewById(R.id.edit_dialog_input);

        //custom content
        text_dialog_content = (TextView) view.findViewById(R.id.text_dialog_content);
        text_dialog_content.setText(mContent);


        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view)

                // Add action buttons
                .setPositiveButton(R.string.dailog_ok, new DialogInterface.OnClickListener() {
                    // The typed text is read when the button is pressed, not when the dialog was
                    // built.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Send the positive button event back to the host
                        mListener.onDialogPositiveClick(InputBoxDialogFragment.this, edit_text_input.getText().toString());
                    }
                })
                .setNegativeButton(R.string.dailog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mListener.onDialogNegativeClick(InputBoxDialogFragment.this);
                    }
                });
        return builder.create();
    }


    // Override the Fragment.onAttach() method to instantiate the InputBoxDialogListener
    @Override
    public void onAttach(Activity activity) {
        // onAttach runs before onCreateDialog, so mListener is set before either button can fire.
        // A host that does not implement the interface fails here at attach time.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the InputBoxDialogListener so we can send events to the host
            mListener = (InputBoxDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement InputBoxDialogListener");
        }
    }
}
