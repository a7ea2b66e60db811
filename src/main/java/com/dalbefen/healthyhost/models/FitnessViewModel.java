/*
 * Fetches "video" entries from a Contentful space and turns them into Fitness items. getVideos
 * builds a CDA client from string resources read through the stored Context, runs the query on an
 * io thread and delivers results on the Android main thread. The subscriber keeps the array from
 * onNext and filters it in onCompleted: subscribed users get every entry with a non-empty videoId,
 * others only those whose inSubscription flag is false or unreadable. Results arrive as a
 * Fitness[] through the Object[] callback overload.
 */
package com.dalbefen.healthyhost.models;

import android.content.Context;
import android.util.Log;

import com.dalbefen.healthyhost.Fitness;
import com.dalbefen.healthyhost.OnCompleteInterface;
import com.dalbefen.healthyhost.R;
import com.contentful.java.cda.CDAArray;
import com.contentful.java.cda.CDAClient;
import com.contentful.java.cda.CDAEntry;
import com.contentful.java.cda.CDAResource;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FitnessViewModel {

    private static FitnessViewModel m_model;
    /**
     * Set once by the first getInstance call; later calls with another Context still reuse this
     * one, though the public constructor can create separate instances.
     */
    private Context m_context;

    public static FitnessViewModel getInstance(Context c) {
        if(m_model == null) {
            m_model = new FitnessViewModel(c);
        }
        return m_model;
    }

    public FitnessViewModel(Context c) {
        m_context = c;
    }

    public void getVideos(final boolean isUserSubscribed, final OnCompleteInterface complete) {

        try {
            final CDAClient client = CDAClient
                .builder()
                .setSpace(m_context.getString(R.string.contentful_space_id))
                .setToken(m_context.getString(R.string.contentful_id))
                .setEndpoint(m_context.getString(R.string.contentful_endpoint))
                .build();

            new GsonBuilder().setPrettyPrinting().create();

            // A single request capped at 1000 entries; subscribeOn runs the network call off the
            // main thread and observeOn returns callbacks to it.
            client.observe(CDAEntry.class).withContentType("video").limit(1000).all().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<CDAArray>() {

                // Written by onNext and read in onCompleted, which relies on onNext having
                // delivered the array first.
                CDAArray result;

                @Override
                public void onCompleted() {

                    ArrayList<Fitness> fitnessArray = new ArrayList<>();

                    for (CDAResource resource: result.items()) {
                        CDAEntry entry = (CDAEntry) resource;

                        if(isUserSubscribed) {
                            // Entries without a usable videoId are dropped for every user,
                            // subscribed or not.
                            if(entry.getField("videoId") != null && !entry.getField("videoId").equals("")) {
                                Fitness item = new Fitness(entry);
                                fitnessArray.add(item);
                            }
                        } else {
                            boolean flag = false;
                            try {
                                // If the field is absent, unboxing null throws and is caught, so
                                // flag stays false and the entry counts as free content.
                                flag = (boolean) entry.getField("inSubscription");
                            } catch(Exception ex) {
                                ex.printStackTrace();
                            }

                            if(flag == false) {
                                if(entry.getField("videoId") != null && !entry.getField("videoId").equals("")) {
                                    Fitness item = new Fitness(entry);
                                    fitnessArray.add(item);
                                }
                            }
                        }
                    }

                    if(complete != null) {
                        complete.onComplete(fitnessArray.toArray(new Fitness[0]));
                    }
                }

                @Override
                public void onError(Throwable error) {
                    // Errors are only logged; complete is never called, so the caller gets no
                    // result.
                    Log.e("Contentful", "could not request entry", error);
                }

                @Override
                public void onNext(CDAArray cdaArray) {
                    this.result = cdaArray;
                }
            });
        } catch(Exception exp) {
            // A failure while building the client or subscribing is printed and no callback is
            // made.
            exp.printStackTrace();
        }

    }

}
