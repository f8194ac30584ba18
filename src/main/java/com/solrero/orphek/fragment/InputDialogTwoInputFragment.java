/*
 * Builds a two-field variant of the input dialog from the dialog_input_box_two_input layout, with
 * the same Bundle-driven setup and a separate description above each EditText. Both fields share
 * one input type and the same optional initial text from KEY_MESSAGE. Either button hands both
 * EditTexts to the callback, so the caller reads each value. Buttons appear only when their label
 * keys are present, and the callback, held in a field, is called only when it is set.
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

public class InputDialogTwoInputFragment extends DialogFragment {
    private static final String TAG = "InputDialogFragment";


    // Set arguments to the fragment. Value should be accessed by keys defined.
    public static final String KEY_DESCRIPTION_1 = "description1";
    /**
     * KEY_DESCRIPTION_1 and KEY_DESCRIPTION_2 supply the text above the first and second field.
     * The other keys mean the same as in InputDialogFragment.
     */
    public static final String KEY_DESCRIPTION_2 = "description2";
    public static final String KEY_TITLE = "title";
    public static final String KEY_POSITIVE_BTN = "btn_positive";
    public static final String KEY_NEGATIVE_BTN = "btn_negative";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_MESSAGE_TYPE = "message_type";

    /**
     * Set only by getInstance and not stored in the arguments, so a fragment recreated by the
     * system has none, and the click handlers then do nothing.
     */
    private InputDialogTwoInputFragmentCallback mCallback = null;

    /**
     * bundle may be null. In that case onCreateDialog falls back to savedInstanceState or an empty
     * Bundle.
     */
    public static InputDialogTwoInputFragment getInstance(Bundle bundle, InputDialogTwoInputFragmentCallback callback){
        InputDialogTwoInputFragment messageDialogFragment = new InputDialogTwoInputFragment();
        if(bundle != null){
            messageDialogFragment.setArguments(bundle);
        }

        messageDialogFragment.mCallback = callback;
        return messageDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){


        // Arguments take precedence over savedInstanceState. With neither, every lookup returns
        // its default, which gives blank texts, plain-text fields and no buttons.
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
        String description1 = bundle.getString(KEY_DESCRIPTION_1, null);
        String description2 = bundle.getString(KEY_DESCRIPTION_2, null);
        // One input type applies to both fields; for example, TYPE_CLASS_NUMBER makes both of them
        // numeric.
        int messageType = bundle.getInt(KEY_MESSAGE_TYPE, InputType.TYPE_CLASS_TEXT);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_input_box_two_input, null);
        builder.setView(view);

        //title
        TextView text_dialog_title = (TextView) view.findViewById(R.id.text_dialog_title);
        // A missing title or description becomes an empty string, which overwrites any text the
        // layout defines.
        if(title != null){
            text_dialog_title.setText(title);
        }else{
            text_dialog_title.setText("");
        }

        //custom content 1
        TextView text_dialog_content_1 = (TextView) view.findViewById(R.id.text_dialog_content_1);
        if(description1 != null){
            text_dialog_content_1.setText(description1);
        }else{
            text_dialog_content_1.setText("");
        }


        //custom content 2
        TextView text_dialog_content_2 = (TextView) view.findViewById(R.id.text_dialog_content_2);
        if(description2 != null){
            text_dialog_content_2.setText(description2);
        }else{
            text_dialog_content_2.setText("");
        }

        //custom input data 1
        final EditText edit_text_input_1 = (EditText) view.findViewById(R.id.edit_dialog_input_1);
        // Both fields are limited to one line and use the same input type from the Bundle.
        edit_text_input_1.setMaxLines(1);
        edit_text_input_1.setInputType(messageType);
        if(message != null){
            edit_text_input_1.setText(message);
        }

        //custom input data 2
        final EditText edit_text_input_2 = (EditText) view.findViewById(R.id.edit_dialog_input_2);
        edit_text_input_2.setMaxLines(1);
        edit_text_input_2.setInputType(messageType);
        // The same KEY_MESSAGE text is put into the second field as well, since no key is read for
        // it alone.
        if(message != null){
            edit_text_input_2.setText(message);
        }

        // These are the references the two button listeners capture and pass on.
        final EditText editText1 = edit_text_input_1;
        final EditText editText2 = edit_text_input_2;


        // The positive button appears only when KEY_POSITIVE_BTN is set. AlertDialog closes the
        // dialog after the handler returns.
        if(positiveBtnTitle != null){
            builder.setPositiveButton(positiveBtnTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if(mCallback != null){
                        mCallback.onClickPositiveButton(InputDialogTwoInputFragment.this, dialog, editText1, editText2, id);
                    }
                }
            });
        }
        // The cancel path receives the same two fields, so a handler can still read what was
        // typed.
        if(negativeBtnTitle != null){
            builder.setNegativeButton(negativeBtnTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                    if(mCallback != null){
                        mCallback.onClickNegativeButton(InputDialogTwoInputFragment.this, dialog, editText1, editText2, id);
                    }
                }
            });
        }



        return builder.create();
    }


    /**
     * Implemented by whatever is passed to getInstance. The fields arrive in layout order: the
     * first one under description 1, the second under description 2.
     */
    public interface InputDialogTwoInputFragmentCallback{
        public void onClickPositiveButton(InputDialogTwoInputFragment fragment, DialogInterface dialog, EditText editText1, EditText editText2, int id);//pass dialog in case dialog will be dismiss
        public void onClickNegativeButton(InputDialogTwoInputFragment fragment, DialogInterface dialog, EditText editText1, EditText editText2, int id);

    }
}
