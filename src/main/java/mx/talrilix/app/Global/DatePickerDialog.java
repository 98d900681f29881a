/*
 * Shows a range-selecting calendar in a dialog with a transparent window background, and reports
 * the chosen day or span as text to a delegate. onCreateDialog builds the view, limits selection
 * to between one year ago and tomorrow, and wires both buttons. The confirm button formats the
 * selection and calls delegate.onDidSelectConfirmar before dismissing, so the caller must assign
 * delegate before the user confirms.
 */
package mx.talrilix.app.Global;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.wisnu.datetimerangepickerandroid.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mx.talrilix.app.R;

public class DatePickerDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Receives the formatted selection: either one "dd/MM/yyyy" date or two such dates joined by "
     * - ".
     */
    public interface DatePickerDialogDelegate {
        void onDidSelectConfirmar(String strDate);
    }

    public DatePickerDialogDelegate delegate;
    @Override
    public void onClick(View v) {

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        // Clears the window background so only the inflated layout is drawn, without the default
        // dialog background.
        getDialog().getWindow().setBackgroundDrawable(colorDrawable);
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        //inflate layout
        LayoutInflater li = getActivity().getLayoutInflater();
        View mView = li.inflate(R.layout.dialog_picker_view,null);

        // max date: tomorrow
        Date maxDate = new Date();
        // Tomorrow is found by adding one calendar day, which rolls over month and year ends; for
        // example, the last day of December becomes the first of January.
        Calendar tomorrow  = Calendar.getInstance();
        tomorrow.setTime(maxDate);
        tomorrow.add(Calendar.DATE, 1);

        maxDate = tomorrow.getTime();

        // min date
        Calendar lastYear = Calendar.getInstance();
        // The lower bound is the current moment moved back one year.
        lastYear.add(Calendar.YEAR, -1);



        final CalendarPickerView calendar = mView.findViewById(R.id.calendarPicker);
        // init takes the lower and upper bounds in that order; RANGE mode lets the user pick a
        // start and an end, and today is preselected as the initial selection.
        calendar.init(lastYear.getTime(), maxDate)
                .inMode(CalendarPickerView.SelectionMode.RANGE)
                .withSelectedDate(new Date());


        Button btnCancelar = mView.findViewById(R.id.cancelar);
        Button btnConfirmar = mView.findViewById(R.id.confirmar);


        btnCancelar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        btnConfirmar.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View v) {


                // The code treats the first and last entries of this list as the ends of the
                // range.
                List<Date> dates = calendar.getSelectedDates();

                // A single selected day is reported alone in "dd/MM/yyyy" form.
                if(dates.size() == 1){

                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    Date dateE = dates.get(0);
                    String strDate = sdf.format(dateE);

                    delegate.onDidSelectConfirmar(strDate);
                }
                else {

                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

                    Date dateI = dates.get(0);
                    Date dateF = dates.get(dates.size()-1);

                    // Only the two ends are reported, giving "dd/MM/yyyy - dd/MM/yyyy"; the days
                    // in between are not sent.
                    String strDate = sdf.format(dateI)+" - "+sdf.format(dateF);

                    delegate.onDidSelectConfirmar(strDate);
                }

                // Dismissal comes after the delegate call, so the callback runs while the fragment
                // is still attached.
                dismiss();

            }
        });

        builder.setView(mView);

        AlertDialog alertDialog = builder.create();
        // The same transparency is set on the dialog built here, because onCreateView runs only
        // after this dialog exists.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return alertDialog;
    }

}
