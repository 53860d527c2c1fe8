/*
 * Builds and shows a dialog with a date picker above a 24-hour time picker. The pickers are preset
 * from initDateTime, read as "yyyy-MM-dd HH:mm", or from the current time when it is null or
 * unreadable. Pressing 设置 writes the chosen value into the given EditText in the same format, with
 * seconds set to zero.
 */
package com.fenrilio.young.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间选择对话框，选择结果以 yyyy-MM-dd HH:mm 写入输入框
 */
public class DateTimePickDialogUtil {

    private Activity activity;
    private String initDateTime;
    /**
     * The same pattern parses the initial value and formats the result, so text written to the
     * field can be passed back later as initDateTime.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    public AlertDialog dateTimePicKDialog(final EditText inputDate) {
        Calendar calendar = Calendar.getInstance();
        try {
            // A null or unparsable value leaves the calendar at the current time.
            if (initDateTime != null) {
                calendar.setTime(format.parse(initDateTime));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(activity);
        // Calendar.MONTH and DatePicker both count months from 0, so the month is passed
        // unchanged.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        final TimePicker timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(initDateTime)
                .setView(layout)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Calendar selected = Calendar.getInstance();
                        // DatePicker's month is also 0-based, matching Calendar.set.
                        selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                        inputDate.setText(format.format(selected.getTime()));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        // show() has already displayed the dialog; it is returned so the caller can dismiss it.
        return dialog;
    }

}
