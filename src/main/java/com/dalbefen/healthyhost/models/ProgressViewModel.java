/*
 * Loads the signed-in user's progress entries from the Firebase Realtime Database node
 * progressLog/<uid>, sorts them newest first and caches them in a static array. The starting,
 * current, heaviest, lightest, total-loss and by-index getters all read that cache, so they return
 * null or -1 until getLogs has completed at least once. addLog pushes a new timestamped entry and
 * resetLog deletes the user's whole node; neither refreshes the cache, so callers run getLogs
 * again to see the change. The remaining methods convert between kilograms and pounds and between
 * centimetres and inches.
 */
package com.dalbefen.healthyhost.models;

import android.support.annotation.NonNull;

import com.dalbefen.healthyhost.OnCompleteInterface;
import com.dalbefen.healthyhost.Progress;
import com.dalbefen.healthyhost.libs.CommonUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class ProgressViewModel
{
	private static ProgressViewModel m_model=null;
	/**
	 * Result of the last successful getLogs, sorted newest first; it is static, so every instance
	 * shares it.
	 */
	private static Object[] m_progressArray;
	public static ProgressViewModel getInstance()
	{
		if(m_model==null)
			m_model=new ProgressViewModel();

		return m_model;
	}

	/**
	 * A user must be signed in first, because getCurrentUser() returns null otherwise and the
	 * getUid() call then throws.
	 */
	private DatabaseReference getProgressRef()
	{
		DatabaseReference ref=FirebaseDatabase.getInstance()
				.getReference().child("progressLog")
				.child(FirebaseAuth.getInstance().getCurrentUser().getUid());
		return ref;
	}


	public void getLogs(final OnCompleteInterface complete)
	{

		getProgressRef().addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot)
			{
				ArrayList<Progress>entryArray=new ArrayList<>();
				Iterator<DataSnapshot>it=dataSnapshot.getChildren().iterator();
				while (it.hasNext()) {
					DataSnapshot entryData = it.next();
					Progress entry = new Progress(entryData);
					entryArray.add(entry);
				}
				// Sorts in descending logDate order, so index 0 is the newest entry and the last
				// index the oldest; getCurrentLog and getStartingLog depend on this.
				Collections.sort(entryArray, new Comparator<Progress>() {
					@Override
					public int compare(Progress lhs, Progress rhs)
					{
						return rhs.logDate.compareTo(lhs.logDate);
					}
				});

				// The cache is filled before the callback runs, so getters called from inside the
				// callback already see the new data.
				m_progressArray=entryArray.toArray();
				if(complete!=null)
					complete.onComplete(entryArray.toArray());
			}

			@Override
			public void onCancelled(DatabaseError databaseError)
			{

			}
		});
	}

	public void addLog(double weight,double chest,double waist,double hips,final OnCompleteInterface complete)
	{

		HashMap< String,Object> dataInfo=new HashMap<>();
		dataInfo.put("weight",weight);
		dataInfo.put("chest",chest);
		dataInfo.put("waist",waist);
		dataInfo.put("hips",hips);

		// The fixed English locale keeps the digits and zone offset in the same form whatever the
		// device locale.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH);
		dataInfo.put("logDate",df.format(new Date()));
		dataInfo.put("authorId",FirebaseAuth.getInstance().getCurrentUser().getUid());

		getProgressRef()
				.push()
				.setValue(dataInfo)
				.addOnCompleteListener(new OnCompleteListener<Void>()
				{
					@Override
					public void onComplete(@NonNull Task<Void> task)
					{
						if(complete!=null)
							complete.onComplete(task);
					}
				});
	}

	public void resetLog(final OnCompleteInterface complete)
	{
		getProgressRef()
				.removeValue()
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task)
					{
						if(complete!=null)
							complete.onComplete(task);
					}
				});
	}

	public int getNumberOfPosts()
	{
		if(m_progressArray!=null)
			return m_progressArray.length;

		// -1 means nothing has been loaded yet, which is distinct from 0 for a loaded but empty
		// log.
		return -1;
	}

	public Progress getStartingLog()
	{
		Progress log=null;
		if(m_progressArray!=null && m_progressArray.length>0)
			log=(Progress) m_progressArray[getNumberOfPosts() -1];
		return log;
	}

	public Progress getCurrentLog()
	{
		Progress log=null;
		if(m_progressArray!=null && m_progressArray.length>0)
			log=(Progress) m_progressArray[0];
		return log;
	}

	/**
	 * Current weight minus starting weight, so a loss comes out negative: starting at 80 and now
	 * at 75 gives -5. Returns -1 when nothing is cached.
	 */
	public double getTotalWeightLoss()
	{
		Progress p1=getStartingLog();
		Progress p2=getCurrentLog();
		if(p1!=null && p2!=null)
			return p2.weight-p1.weight;


		return -1;
	}

	public Progress getHeaviest()
	{
		Progress p=null;
		if(m_progressArray!=null)
		{
			for (int i = 0; i < m_progressArray.length; i++)
			{
				Progress entry = (Progress) m_progressArray[i];
				// The first element seeds p. Because the comparison is strict, a tie keeps the
				// earlier element, which is the newer entry.
				if (p == null || (entry!=null && entry.weight>p.weight))
					p = entry;
			}
		}
		return p;
	}

	public Progress getLightest()
	{
		Progress p=null;
		if(m_progressArray!=null)
		{
			for (int i = 0; i < m_progressArray.length; i++)
			{
				Progress entry = (Progress) m_progressArray[i];
				if (p == null || (entry!=null && entry.weight<p.weight))
					p = entry;
			}
		}
		return p;
	}

	/**
	 * index must lie between 0 and getNumberOfPosts()-1; no range check is made before the array
	 * access.
	 */
	public Progress getProgress(int index)
	{
		Progress log=null;
		if(m_progressArray!=null)
			log=(Progress) m_progressArray[index];

		return log;
	}

	public double toLb(double kg)
	{
		// For example, 70 kg gives about 154.32 lb.
		return kg*2.2046226218;
	}

	/**
	 * Takes a whole number of centimetres; for example, 100 cm gives 39.37 in.
	 */
	public double toInch(long cm)
	{
		return cm*0.3937;
	}

	public double toKg(double lb)
	{
		return CommonUtils.lbToKg(lb);
	}

	public double toCm(long inch)
	{
		// The inverse of toInch: 10 in gives about 25.4 cm.
		return inch/0.3937;
	}
}
