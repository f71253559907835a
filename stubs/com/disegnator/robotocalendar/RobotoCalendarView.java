// Stands in for RobotoCalendarView (com.disegnator.robotocalendar.RobotoCalendarView), which no registry
// serves: a month view built in code, with a month header, left/right arrows and a grid of day cells.
package com.disegnator.robotocalendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RobotoCalendarView extends LinearLayout {
    /** A style is the colour of the filled circle drawn behind a marked day. */
    public static final int RED_CIRCLE = Color.RED;

    public interface RobotoCalendarListener {
        void onDateSelected(Date date);
        void onLeftButtonClick();
        void onRightButtonClick();
    }

    private final TextView title;
    private final TextView[] weekdays = new TextView[7];
    private final TextView[] cells = new TextView[42];
    private final int[] marks = new int[42];
    private int selected = -1;
    private int offset;
    private Calendar month;
    private RobotoCalendarListener listener;

    public RobotoCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(arrow("\u2039", true));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(arrow("\u203A", false));
        addView(header);
        int pad = (int) (3 * getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        for (int i = 0; i < 49; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(context);
                addView(row);
            }
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, pad, 0, pad);
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            if (i < 7) {
                weekdays[i] = cell;
                continue;
            }
            final int index = i - 7;
            cells[index] = cell;
            cell.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    listener.onDateSelected(dateAt(index));
                }
            });
        }
    }

    private Button arrow(String text, final boolean left) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (left)
                    listener.onLeftButtonClick();
                else
                    listener.onRightButtonClick();
            }
        });
        return button;
    }

    public void setRobotoCalendarListener(RobotoCalendarListener listener) {
        this.listener = listener;
    }

    /** Shows the month of the given calendar, clearing every mark. */
    public void initializeCalendar(Calendar calendar) {
        month = (Calendar) calendar.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        title.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
        String[] names = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++)
            weekdays[i].setText(names[(month.getFirstDayOfWeek() - 1 + i) % 7 + 1]);
        offset = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        selected = -1;
        for (int i = 0; i < 42; i++) {
            int day = i - offset + 1;
            boolean inMonth = day >= 1 && day <= days;
            cells[i].setText(inMonth ? String.valueOf(day) : "");
            cells[i].setEnabled(inMonth);
            cells[i].setTypeface(Typeface.DEFAULT);
            marks[i] = 0;
            refresh(i);
        }
    }

    public void markDayAsCurrentDay(Date date) {
        int i = indexOf(date);
        if (i >= 0)
            cells[i].setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void markDayAsSelectedDay(Date date) {
        int old = selected;
        selected = indexOf(date);
        if (old >= 0)
            refresh(old);
        if (selected >= 0)
            refresh(selected);
    }

    public void markDayWithStyle(int style, Date date) {
        int i = indexOf(date);
        if (i >= 0) {
            marks[i] = style;
            refresh(i);
        }
    }

    /** Index of the date's cell, or -1 when the date is not in the shown month. */
    private int indexOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        if (c.get(Calendar.YEAR) != month.get(Calendar.YEAR) || c.get(Calendar.MONTH) != month.get(Calendar.MONTH))
            return -1;
        return offset + c.get(Calendar.DAY_OF_MONTH) - 1;
    }

    private Date dateAt(int index) {
        Calendar c = (Calendar) month.clone();
        c.set(Calendar.DAY_OF_MONTH, index - offset + 1);
        return c.getTime();
    }

    // A marked day gets a filled circle of its style's colour, the selected day a grey ring.
    private void refresh(int i) {
        if (marks[i] == 0 && i != selected) {
            cells[i].setBackground(null);
            return;
        }
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(marks[i]);
        if (i == selected)
            circle.setStroke((int) (2 * getResources().getDisplayMetrics().density), Color.GRAY);
        cells[i].setBackground(circle);
    }
}
