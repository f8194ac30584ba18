/*
 * Builds a plain AlertDialog whose title, message and button labels all come from an arguments
 * Bundle keyed by the KEY_ constants. getInstance attaches that Bundle and a callback, and
 * onCreateDialog adds each part only when its key is present. For example, a Bundle holding only
 * KEY_MESSAGE gives a dialog with text and no buttons. Button clicks reach the callback only when
 * one was given.
 */
package com.solrero.orphek.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class MessageDialogFragment extends DialogFragment {
    private static final String TAG = "MessageDialogFragment";


    // Set arguments to the fragment. Value should be accessed by keys defined.
    public static final String KEY_TITLE = "title";
    public static final String KEY_POSITIVE_BTN = "btn_positive";
    public static final String KEY_NEGATIVE_BTN = "btn_negative";
    public static final String KEY_MESSAGE = "message";

    /**
     * Set only by getInstance and not saved in the arguments, so after the system recreates the
     * fragment the buttons call nothing.
     */
    private MessageDialogFragmentCallback mCallback = null;

    /**
     * bundle may be null. In that case onCreateDialog falls back to savedInstanceState or an empty
     * Bundle.
     */
    public static MessageDialogFragment getInstance(Bundle bundle, MessageDialogFragmentCallback callback){
        MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
        if(bundle != null){
            messageDialogFragment.setArguments(bundle);
        }

        messageDialogFragment.mCallback = callback;
        return messageDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){


        // Arguments take precedence over savedInstanceState. With neither, the dialog has no
        // title, no message and no buttons.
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

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A missing title or message is left unset rather than set to an empty string, so the
        // AlertDialog leaves that area out.
        if(title != null){
            builder.setTitle(title);
        }
        if(message != null){
            builder.setMessage(message);
        }
        // Each button is added only when it has a label. AlertDialog closes itself after the
        // handler returns.
        if(positiveBtnTitle != null){
            builder.setPositiveButton(positiveBtnTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if(mCallback != null){
                        mCallback.onClickPositiveButton(MessageDialogFragment.this, dialog, id);
                    }
                }
            });
        }
        if(negativeBtnTitle != null){
            builder.setNegativeButton(negativeBtnTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                    if(mCallback != null){
                        mCallback.onClickNegativeButton(MessageDialogFragment.this, dialog, id);
                    }
                }
            });
        }



        return builder.create();
    }


    /**
     * Implemented by whatever is passed to getInstance. The id is the clicked button's
     * DialogInterface constant.
     */
    public interface MessageDialogFragmentCallback{
        public void onClickPositiveButton(MessageDialogFragment fragment, DialogInterface dialog, int id);//pass dialog in case dialog will be dismiss
        public void onClickNegativeButton(MessageDialogFragment fragment, DialogInterface dialog, int id);

    }
}
