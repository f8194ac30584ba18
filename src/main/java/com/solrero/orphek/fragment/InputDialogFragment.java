/*
 * Builds a single-field text input dialog from the dialog_input_box layout, configured entirely
 * through an arguments Bundle read with the KEY_ constants. getInstance attaches the Bundle and a
 * callback. onCreateDialog reads the title, description, initial text, input type and button
 * labels. Each button is added only when its label key is present. On a click, the EditText itself
 * is handed to the callback, so the caller reads the text.
 */
package com.solrero.orphek.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrero.orphek.R;

public class InputDialogFragment extends DialogFragment {
    private static final String TAG = "InputDialogFragment";


    // Set arguments to the fragment. Value should be accessed by keys defined.
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_TITLE = "title";
    public static final String KEY_POSITIVE_BTN = "btn_positive";
    public static final String KEY_NEGATIVE_BTN = "btn_negative";
    public static final String KEY_MESSAGE = "message";
    /**
     * Holds an android.text.InputType int. When the key is absent the field takes plain text.
     */
    public static final String KEY_MESSAGE_TYPE = "message_type";

    /**
     * Kept only in a field and not in the arguments, so it is null if the system recreates the
     * fragment. The click handlers then do nothing.
     */
    private InputDialogFragmentCallback mCallback = null;

    /**
     * bundle may be null. In that case no arguments are set, and onCreateDialog falls back to
     * savedInstanceState or an empty Bundle.
     */
    public static InputDialogFragment getInstance(Bundle bundle, InputDialogFragmentCallback callback){
        InputDialogFragment messageDialogFragment = new InputDialogFragment();
        if(bundle != null){
            messageDialogFragment.setArguments(bundle);
        }

        messageDialogFragment.mCallback = callback;
        return messageDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){


        // Arguments take precedence over savedInstanceState. With neither, the empty Bundle makes
        // every lookup return its default, which gives a blank title and content, a plain-text
        // field and no buttons.
        Bundle bundle = new Bundle();
        if(getArguments() != null){
            bundle = getArguments();
        }else if(savedInstanceState!= null){
            bundle = savedInstanceState;
        }

        String title = bundle.getString(KEY_TITLE, null);
        String message = bundle.getString(KEY_MESSAGE, null);
        String positiveBtnTitle = bundle.getString(KEY_POSITIVE_BTN, null);
        String negativeBtnTitle = bundle.getString(KEY_NEGATIVE_BTN, null);
        String description = bundle.getString(KEY_DESCRIPTION, null);
        int messageType = bundle.getInt(KEY_MESSAGE_TYPE, InputType.TYPE_CLASS_TEXT);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent, because the AlertDialog supplies the container once setView is
        // called.
        View view = inflater.inflate(R.layout.dialog_input_box, null);
        builder.setView(view);

        //title
        TextView text_dialog_title = (TextView) view.findViewById(R.id.text_dialog_title);
        // A missing title or description becomes an empty string, which overwrites any text the
        // layout itself defines.
        if(title != null){
            text_dialog_title.setText(title);
        }else{
            text_dialog_title.setText("");
        }

        //custom content
        TextView text_dialog_content = (TextView) view.findViewById(R.id.text_dialog_content);
        if(description != null){
            text_dialog_content.setText(description);
        }else{
            text_dialog_content.setText("");
        }

        //custom input data
        final EditText edit_text_input = (EditText) view.findViewById(R.id.edit_dialog_input);
        // Single-line field. Its input type comes from the Bundle; for example, TYPE_CLASS_NUMBER
        // limits it to digits.
        edit_text_input.setMaxLines(1);
        edit_text_input.setInputType(messageType);
        // Pre-filled only when KEY_MESSAGE is present; otherwise the layout's own initial text
        // stays.
        if(message != null){
            edit_text_input.setText(message);
        }


        // The field is passed rather than its text, so the callback can read or check it.
        // AlertDialog buttons close the dialog after their handler returns.
        if(positiveBtnTitle != null){
            builder.setPositiveButton(positiveBtnTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if(mCallback != null){
                        mCallback.onClickPositiveButton(InputDialogFragment.this, dialog, edit_text_input, id);
                    }
                }
            });
        }
        if(negativeBtnTitle != null){
            builder.setNegativeButton(negativeBtnTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                    if(mCallback != null){
                        mCallback.onClickNegativeButton(InputDialogFragment.this, dialog, edit_text_input, id);
                    }
                }
            });
        }



        return builder.create();
    }


    /**
     * Implemented by whatever is passed to getInstance. Both methods receive the fragment, the
     * dialog, the input field and the clicked button's id.
     */
    public interface InputDialogFragmentCallback{
        public void onClickPositiveButton(InputDialogFragment fragment, DialogInterface dialog, EditText editText, int id);//pass dialog in case dialog will be dismiss
        public void onClickNegativeButton(InputDialogFragment fragment, DialogInterface dialog, EditText editText, int id);

    }
}
