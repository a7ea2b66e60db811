/*
 * Keeps up to 10 received push notifications as a JSON array stored in shared preferences under
 * PUSHES. The array is loaded when the singleton is built. addMessage appends a record holding a
 * timestamp, read flag, post id and type, drops the oldest records past 10, notifies Observable
 * observers and saves. The unread count, the newest-first id lookup and the mark-all-read method
 * all work on the same static array.
 */
package com.dalbefen.healthyhost.models;

import android.content.Context;

import com.dalbefen.healthyhost.MyApplication;
import com.dalbefen.healthyhost.libs.AppUtils;

import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMessageModel extends Observable
{
	public static final String DATE="DATE";
	public static final String READ="READ";
	public static final String POSTID="POSTID";
	public static final String TYPE="TYPE";

	private static PushMessageModel _model;
	public static String pushPostId="pushPostId";
	public static String pushPostType="type";


	/**
	 * Static and shared; each time the constructor runs it replaces this array with the stored
	 * list.
	 */
	public static JSONArray _notications;
	private final String PUSHES="PUSHES";
	public PushMessageModel()
	{
		Context context=MyApplication.getApplication().getApplicationContext();
		String s;
		try
		{
			s = AppUtils.getFromPrefs(context,PUSHES,null);
			if(s==null)
				s="[]";
			// A missing preference becomes an empty list, and stored text that fails to parse is
			// caught below and also gives an empty list.
			_notications = new JSONArray(s);
		}
		catch (Exception e)
		{
			_notications = new JSONArray();
		}
	}

	public static PushMessageModel getInstance()
	{
		if(_model==null)
			_model=new PushMessageModel();
		return _model;
	}

	public int getUnreadCount()
	{
		try
		{
			if(_notications!=null)
			{

				int count=0;
				for(int i=0;i<_notications.length();i++)
				{
					JSONObject jo=_notications.getJSONObject(i);
					// getBoolean throws if an entry has no READ key; that ends the count, and the
					// method returns 0.
					if(!jo.getBoolean(READ))
						count++;
				}
				return count;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	private void saveData()
	{
		Context c=MyApplication.getApplication().getApplicationContext();
		if(_notications==null || c==null)
			return;

		AppUtils.saveToPrefs(c,PUSHES,_notications.toString());

	}

	public int getCount()
	{
		return _notications!=null?_notications.length():0;
	}

	public void addMessage(String postId,String type)
	{
		addMessage(postId,type,false);
	}
	public void addMessage(String postId,String type,boolean isRead)
	{
		try
		{
			JSONObject o = new JSONObject();
			o.put(DATE, System.currentTimeMillis());
			o.put(READ, isRead);
			o.put(POSTID, postId);
			o.put(TYPE, type);
			_notications.put(o);
			// New records are appended at the end, so removing index 0 drops the oldest records
			// until only the 10 newest remain.
			while(_notications.length()>10)
				_notications.remove(0);

			// Observable only delivers notifyObservers after setChanged has been called.
			setChanged();
			notifyObservers();
			saveData();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	public String getMessageID(int index)
	{
		String id=null;
		try
		{
			// Index 0 maps to the newest record: with 10 records, index 0 reads position 9. An
			// out-of-range index prints a stack trace, and the method returns null.
			JSONObject jo=_notications.getJSONObject((_notications.length()-1)-index);
			id=jo.getString(POSTID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return id;
	}
	public JSONArray getPushes()
	{
		return _notications;
	}

	public void setAllRead()
	{
		try
		{
			if(_notications!=null)
			{
				for(int i=0;i<_notications.length();i++)
				{
					JSONObject jo=_notications.getJSONObject(i);
					jo.put(READ,true);
				}

			}
			saveData();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
