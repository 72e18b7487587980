/*
 * Shows a holo-light date picker that opens on the given day and allows dates only up to two days
 * before now, then passes the chosen date to a callback. The constructor must supply the context,
 * start date and callback, because onCreateDialog and onDateSet read those fields. An instance
 * recreated by the system has none of them and closes in onCreate. Months go in 0-based, as
 * Calendar and DatePickerDialog use them, and come out 1-based.
 */
package bst.bluelion.story.views.custom_view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import bst.bluelion.story.utils.Helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

  private DatePickerFragmentCallBack callBack;
  private Context context;
  private Helpers helpers;
  private int year;
  private int month;
  private int day;

  public DatePickerFragment() {
  }

  public DatePickerFragment(Context context, int year, int month, int day, DatePickerFragmentCallBack _callBack) {
    this.context = context;
    this.callBack = _callBack;
    this.year = year;
    this.month = month;
    this.day = day;
    helpers = new Helpers(context);
  }

  /**
   * Recreated by the system through the empty constructor (after a rotation or a process restore),
   * it has no context or callback, so it closes instead of showing.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (callBack == null) {
      setShowsDialog(false);
      dismiss();
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The dialog is built from the context given to the constructor, not from the host activity.
    DatePickerDialog datePickerDialog = new DatePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT, this, year, month, day);
    datePickerDialog.getDatePicker().setMaxDate(getDate());
    getDate();
    return datePickerDialog;
  }

  public void onDateSet(DatePicker view, int year_of_select, int month_of_select, int day_of_select) {
    // DatePicker months run from 0 to 11, so March arrives as 2 and is reported as 3.
    callBack.onSetDateCallBack(year_of_select, month_of_select + 1, day_of_select);
  }

  public interface DatePickerFragmentCallBack {
    void onSetDateCallBack(int year_select, int month_select, int day_select);
  }

  /**
   * Returns now minus two days with the milliseconds dropped, because the round trip through Date
   * text keeps only whole seconds. If parsing fails, it returns the current time without the
   * two-day offset.
   */
  private long getDate() {
    Calendar c = Calendar.getInstance();
    c.add(Calendar.DATE, -2);
    String dateNow = c.getTime().toString();
    // Date.toString() always uses English names, so parse with a matching locale
    SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);
    try {
      Date mDate = sdf.parse(dateNow);
      return mDate.getTime();
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return System.currentTimeMillis();
  }
}
