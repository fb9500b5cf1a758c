package com.zalsadex.app;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.FragmentManager;

import java.util.Calendar;
import java.util.Date;

// Picks a day for a page's date field and hands it to the hosting activity.
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnDateChosenListener {
        void onDateChosen(String controlName, String formattedDate);
    }

    public int showPicker(FragmentManager manager, String controlName, String currentDate) {
        Bundle args = new Bundle();
        args.putString("controlName", controlName);
        args.putString("currentDate", currentDate);
        setArguments(args);
        show(manager.manager, "datePicker");
        return 0;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Starts at the current date, or today when there is none.
        Date current = GoalSub.parseDate(getArguments().getString("currentDate", ""), null);
        Calendar c = Calendar.getInstance();
        if (current != null) {
            c.setTime(current);
        }
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The chosen day counts until its end; a day before today gives "".
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, 23, 59, 59);
        Date date = c.getTime();
        String formatted = GoalStore.isBeforeToday(date) ? "" : GoalSub.formatDate(date);
        ((OnDateChosenListener) getActivity()).onDateChosen(getArguments().getString("controlName"), formatted);
    }
}
