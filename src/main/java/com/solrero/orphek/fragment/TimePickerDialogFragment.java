package com.solrero.orphek.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

/**
 * The callback lives only in a field and is never put into the arguments. A fragment re-created by
 * the system through the no-argument constructor therefore has a null callback, and it closes
 * without showing a picker whose time would go nowhere.
 */
public class TimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private static final String TAG = "MessageDialogFragment";
    private TimePicketDialogFragmentCallback mCallback = null;
    public static final String KEY_HOUR = "hour";
    public static final String KEY_MIN = "min";

    /**
     *
     * @param bundle        hour -> 初期の時, min -> 初期の分
     * @param callback      時刻設定時に呼ばれるコールバック
     * @return 新しいダイアログフラグメント
     */
    public static TimePickerDialogFragment getInstance(Bundle bundle, TimePicketDialogFragmentCallback callback) {
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();

        if(bundle != null){
            fragment.setArguments(bundle);
        }

        fragment.mCallback = callback;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mCallback == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    /**
     * 時刻設定時の動作
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if(mCallback != null){
            mCallback.onSetTime(this, view, hourOfDay, minute);
        }
    }

    /**
     * ダイアログ生成処理
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int hour;
        int min;
        Bundle bundle;

        // Arguments win over saved state, so a saved hour and minute are read only when the
        // fragment has no arguments.
        if(getArguments() != null){
            bundle = getArguments();
        } else if(savedInstanceState != null){
            bundle = savedInstanceState;
        } else {
            bundle = new Bundle();
        }

        // A missing key reads as 0, so with no values the dialog opens at 0:00.
        hour = bundle.getInt(KEY_HOUR, 0);
        min  = bundle.getInt(KEY_MIN, 0);

        // Whether the picker shows 24-hour or AM/PM follows the device setting, not the stored
        // values.
        return new TimePickerDialog(getActivity(), this, hour, min, DateFormat.is24HourFormat(getActivity()));
    }

    /**
     * TimeSetの処理をこのクラスの呼び出し元にコールバックするためのハンドラー
     */
    public interface TimePicketDialogFragmentCallback {
        public void onSetTime(TimePickerDialogFragment dialog, TimePicker view, int hourOfDay, int minute);
    }
}
