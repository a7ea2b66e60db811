/*
 * Holds four JSON arrays of reminders (water, food, exercise, supplements), whose entries carry an
 * "id" and a "time". save writes all four arrays as one JSON object to preferences under
 * "reminders". Each reminder becomes a daily repeating AlarmManager alarm aimed at AlarmReceiver,
 * with the id as the PendingIntent request code, so the same id both schedules and cancels it. The
 * arrays stay null until their setters run, so callers load them before using remove or save.
 */
package com.dalbefen.healthyhost.models;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalbefen.healthyhost.AlarmReceiver;
import com.dalbefen.healthyhost.libs.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemindersViewModel
{
	/**
	 * These codes pick the array in remove, turnOnReminders and turnOffReminders, and are passed
	 * to AlarmReceiver as the "type" extra.
	 */
	public static final int REMINDER_TYPE_WATER=1;
	public static final int REMINDER_TYPE_FOOD=2;
	public static final int REMINDER_TYPE_EXERCISE=3;
	public static final int REMINDER_TYPE_SUPPLEMENTS=4;
	private static RemindersViewModel m_model;
	private JSONArray excercise;
	private JSONArray water;
	private JSONArray food;
	private JSONArray sups;

	public static RemindersViewModel getInstance()
	{
		if(m_model==null)
			m_model=new RemindersViewModel();
		return m_model;
	}
	private RemindersViewModel()
	{

	}

	/**
	 * A null argument is replaced by an empty array, so later loops and save never meet null here.
	 */
	public void setExcercise(JSONArray ex)
	{
		if(ex==null)
			excercise=new JSONArray();
		else
			excercise=ex;
	}
	public JSONArray getExcercise()
	{
		return excercise;
	}


	public void setWater(JSONArray wa)
	{
		if(wa==null)
			water=new JSONArray();
		else
			water=wa;
	}
	public JSONArray getWater()
	{
		return water;
	}


	public void setFood(JSONArray fo)
	{
		if(fo==null)
			food=new JSONArray();
		else
			food=fo;
	}
	public JSONArray getFood()
	{
		return food;
	}


	public void setSupliments(JSONArray su)
	{
		if(su==null)
			sups=new JSONArray();
		else
			sups=su;
	}
	public JSONArray getsupliments()
	{
		return sups;
	}

	public void save(Context c)
	{
		try
		{
			JSONObject o=new JSONObject();
			o.put("water",water);
			// The stored key is spelled "exercise", unlike the field name.
			o.put("exercise",excercise);
			o.put("supplements",sups);
			o.put("food",food);
			// Any exception is swallowed, so a failed save leaves the preferences unchanged
			// without any signal to the caller.
			AppUtils.saveToPrefs(c,"reminders",o.toString());
		}
		catch (Exception e)
		{

		}
	}


	/**
	 * Cancels the alarm first and then removes the entry. save runs even when the type is unknown
	 * or the removal failed.
	 */
	public void remove(Context c,int type,int index)
	{
		switch (type)
		{
			case REMINDER_TYPE_WATER:
				try
				{
					// getJSONObject or getInt throws for a bad index or a missing id; the catch
					// then leaves the array unchanged and no alarm is cancelled.
					int id = water.getJSONObject(index).getInt("id");
					deleteReminder(c, id);
					water.remove(index);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case REMINDER_TYPE_FOOD:
				try
				{
					int id = food.getJSONObject(index).getInt("id");
					deleteReminder(c, id);
					food.remove(index);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case REMINDER_TYPE_EXERCISE:
				try
				{
					int id = excercise.getJSONObject(index).getInt("id");
					deleteReminder(c, id);
					excercise.remove(index);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case REMINDER_TYPE_SUPPLEMENTS:
				try
				{
					int id = sups.getJSONObject(index).getInt("id");
					deleteReminder(c, id);
					sups.remove(index);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			default:
				Log.i("welcome page", "default");
		}
		save(c);
	}
	public void addReminder(Context c,long time,int id,int type)
	{
		Log.i("ID","ID "+id);
			Intent alarmIntent = new Intent(c, AlarmReceiver.class);
			alarmIntent.putExtra("type",type);
			// With the id as request code and FLAG_UPDATE_CURRENT, a second call with the same id
			// updates the existing PendingIntent's extras instead of creating a second one.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(c, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
			// The alarm first fires at time, a wall-clock time in epoch milliseconds, and wakes
			// the device. It then repeats every INTERVAL_DAY.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pendingIntent);
			Log.i("HHALARM","Turned on "+id);
	}

	public void deleteReminder(Context c,int id)
	{
			Intent alarmIntent = new Intent(c, AlarmReceiver.class);
			// The lookup matches addReminder's PendingIntent by target class and request code;
			// extras are not part of intent matching, so "type" is not needed here.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(c, id, alarmIntent, 0);
			AlarmManager alarmManager = (AlarmManager)c.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
			Log.i("HHALARM","Turned off "+id);
	}

	public void turnOnReminders(Context c,int type)
	{
		JSONArray reminders=null;
		switch (type)
		{
			case REMINDER_TYPE_WATER:
				reminders=water;
				break;
			case REMINDER_TYPE_FOOD:
				reminders=food;
				break;
			case REMINDER_TYPE_EXERCISE:
				reminders=excercise;
				break;
			case REMINDER_TYPE_SUPPLEMENTS:
				reminders=sups;
				break;
			default:
				break;
		}

		// An unknown type, or an array that was never set, leaves reminders null, and nothing is
		// scheduled.
		if(reminders!=null)
		{
			for(int i=0;i<reminders.length();i++)
			{
				// The try is per entry, so one malformed reminder does not stop the rest from
				// being scheduled.
				try
				{
					JSONObject rem=reminders.getJSONObject(i);
					if(rem!=null)
					{
						long time=rem.getLong("time");
						int id=rem.getInt("id");
						addReminder(c,time,id,type);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public void turnOffReminders(Context c,int type)
	{
		JSONArray reminders=null;
		switch (type)
		{
			case REMINDER_TYPE_WATER:
				reminders=water;
				break;
			case REMINDER_TYPE_FOOD:
				reminders=food;
				break;
			case REMINDER_TYPE_EXERCISE:
				reminders=excercise;
				break;
			case REMINDER_TYPE_SUPPLEMENTS:
				reminders=sups;
				break;
			default:
				break;
		}

		// The same selection as turnOnReminders; only the ids are read, to cancel each alarm, and
		// the arrays are left unchanged.
		if(reminders!=null)
		{
			for(int i=0;i<reminders.length();i++)
			{
				try
				{
					JSONObject rem=reminders.getJSONObject(i);
					if(rem!=null)
					{

						int id=rem.getInt("id");
						deleteReminder(c,id);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
