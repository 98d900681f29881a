// Stand-in for wisnu date-time-range-picker (not served by Maven Central): only the members this app calls, built on
// android.widget.CalendarView.
package com.wisnu.datetimerangepickerandroid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A month calendar limited to the dates given to {@link #init}. In {@link SelectionMode#RANGE} the first tap picks the
 * start day and a second tap on the same or a later day picks the end; the next tap starts a new range.
 */
public class CalendarPickerView extends CalendarView {

    public enum SelectionMode { SINGLE, RANGE }

    private SelectionMode mode = SelectionMode.SINGLE;
    private Calendar start;
    private Calendar end;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnDateChangeListener(new OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                Calendar day = Calendar.getInstance();
                day.clear();
                day.set(year, month, dayOfMonth);
                onDayTapped(day);
            }
        });
    }

    /** Limits the selectable days to {@code minDate}..{@code maxDate} and clears the selection. */
    public FluentInitializer init(Date minDate, Date maxDate) {
        setMinDate(minDate.getTime());
        setMaxDate(maxDate.getTime());
        mode = SelectionMode.SINGLE;
        start = null;
        end = null;
        return new FluentInitializer();
    }

    /** Every day of the selected range, start to end, at midnight; one day for a single selection. */
    public List<Date> getSelectedDates() {
        List<Date> dates = new ArrayList<>();
        if (start == null) {
            return dates;
        }
        Calendar last = end != null ? end : start;
        Calendar day = (Calendar) start.clone();
        while (!day.after(last)) {
            dates.add(day.getTime());
            day.add(Calendar.DATE, 1);
        }
        return dates;
    }

    private void onDayTapped(Calendar day) {
        if (mode == SelectionMode.RANGE && start != null && end == null && !day.before(start)) {
            end = day;
        } else {
            start = day;
            end = null;
        }
    }

    private static Calendar dayOf(Date date) {
        Calendar source = Calendar.getInstance();
        source.setTime(date);
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(source.get(Calendar.YEAR), source.get(Calendar.MONTH), source.get(Calendar.DAY_OF_MONTH));
        return day;
    }

    /** Settings chained after {@link #init}. */
    public final class FluentInitializer {

        public FluentInitializer inMode(SelectionMode selectionMode) {
            mode = selectionMode;
            return this;
        }

        /** Selects {@code date}'s day and shows its month. */
        public FluentInitializer withSelectedDate(Date date) {
            start = dayOf(date);
            end = null;
            setDate(date.getTime());
            return this;
        }
    }
}
