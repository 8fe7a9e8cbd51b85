/*
 * Fills in one date field of a DataHarvesterWindow from a DatePickerDialog, writing the chosen day
 * as text in the dd.MM.yyyy pattern.
 */
package app.screens;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateFieldListener implements DatePickerDialog.OnDateSetListener
{
	public final DataHarvesterWindow owner;
	public final DataHarvesterWindow.FieldHolder fieldHolder;
	
	public DateFieldListener(DataHarvesterWindow owner, DataHarvesterWindow.FieldHolder fieldHolder)
	{
		this.owner = owner;
		this.fieldHolder = fieldHolder;
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		TextView valueView = fieldHolder.valueView;
		Calendar calendar = Calendar.getInstance();
		// monthOfYear is zero-based, as Calendar expects, so it goes in unchanged: month 0 prints
		// as 01. The time of day stays at the current time, but the pattern does not show it.
		calendar.set(year, monthOfYear, dayOfMonth);
		valueView.setText(new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(calendar.getTime()));
	}
}
