/*
 * Clears Glide's image caches: the disk cache in doInBackground, off the main thread as Glide
 * requires, then the memory cache in onPostExecute, back on the main thread.
 */
package com.dalbefen.healthyhost;

import android.content.Context;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;

public class ClearGlideCacheAsyncTask extends AsyncTask<String, Void, String> {

    Context m_c;

    public ClearGlideCacheAsyncTask(Context c){
        m_c = c;
    }
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        if (m_c != null){
            Glide.get(m_c).clearDiskCache();
        }

        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        Glide.get(m_c).clearMemory();
    }
}
