/*
 * Fetches every Contentful entry of content type "recipe" (up to 1000) with a client built from
 * string resources. The request runs on an IO thread and results are delivered on the main thread.
 * Recipes are filtered by subscription status, then grouped by category into a map that is handed
 * to the callback.
 */
package com.dalbefen.healthyhost.models;

import android.content.Context;
import android.util.Log;

import com.dalbefen.healthyhost.OnCompleteInterface;
import com.dalbefen.healthyhost.R;
import com.dalbefen.healthyhost.Recipe;
import com.contentful.java.cda.CDAArray;
import com.contentful.java.cda.CDAClient;
import com.contentful.java.cda.CDAEntry;
import com.contentful.java.cda.CDAResource;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecipeViewModel
{
	private static RecipeViewModel m_model;
	private Context m_context;

	/**
	 * The Context from the first call is kept for the singleton's lifetime; the argument on later
	 * calls is ignored.
	 */
	public static RecipeViewModel getInstance(Context c)
	{
		if(m_model==null)
		{
			m_model=new RecipeViewModel(c);
		}
		return m_model;
	}


	public RecipeViewModel(Context c)
	{
		m_context=c;
	}

	public void getRecipes(final boolean isUserSubscribed, final OnCompleteInterface complete)
	{
		try
		{
			CDAClient client = CDAClient.builder()
					.setSpace(m_context.getString(R.string.contentful_space_id))
					.setToken(m_context.getString(R.string.contentful_id))
					.setEndpoint(m_context.getString(R.string.contentful_endpoint)).build();

			new GsonBuilder().setPrettyPrinting().create();

			client.observe(CDAEntry.class)
					.withContentType("recipe")
					.limit(1000)
					.all()
					.observeOn(AndroidSchedulers.mainThread())
					.subscribeOn(Schedulers.io())
					.subscribe(new Subscriber<CDAArray>()
					{
						// onNext stores the emitted array, and onCompleted reads it once the
						// stream finishes.
						CDAArray result;

						@Override
						public void onCompleted()
						{

							ArrayList<Recipe>recipeArray=new ArrayList<>();
							HashMap<String,ArrayList<Recipe>>sortedRecipes=new HashMap<>();
							for(CDAResource resource: result.items())
							{
								CDAEntry entry=(CDAEntry)resource;
								// Subscribers get every recipe. Other users get only entries whose
								// inSubscription field is false; a field that is missing or fails
								// the cast leaves the default false, so that entry is included.
								if(isUserSubscribed)
								{
									recipeArray.add(new Recipe(entry));
								}
								else
								{
									boolean inSubscription=false;
									try
									{
										inSubscription=(boolean)entry.getField("inSubscription");
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
									if(!inSubscription)
										recipeArray.add(new Recipe(entry));
								}

							}

							for(int i=0;i<recipeArray.size();i++)
							{
								Recipe r=recipeArray.get(i);
								String type=r.category;
								// Recipes with a null or blank category are left out of the
								// returned map.
								if(type!=null && !type.trim().equalsIgnoreCase(""))
								{
									if(sortedRecipes.containsKey(type))
									{
										ArrayList<Recipe>recipes=sortedRecipes.get(type);
										recipes.add(r);
									}
									else
									{
										ArrayList<Recipe>recipes=new ArrayList<Recipe>();
										recipes.add(r);
										sortedRecipes.put(type,recipes);
									}
								}
							}
							// The callback runs only on success; onError only logs, so complete is
							// never called when the request fails.
							if (complete != null)
								complete.onComplete(sortedRecipes);
						}

						@Override
						public void onError(Throwable error)
						{
							Log.e("Contentful", "could not request entry", error);
						}

						@Override
						public void onNext(CDAArray array)
						{
							result = array;
						}
					});

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
}
