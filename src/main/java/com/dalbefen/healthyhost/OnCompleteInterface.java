/*
 * Callback for asynchronous results, overloaded by result type, so every implementer must supply
 * all five methods even when only one does work.
 */
package com.dalbefen.healthyhost;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;

public interface OnCompleteInterface {
    void onComplete(ArrayList<Post> data);
    void onComplete(HashMap<String, ArrayList<Recipe>> data);

    void onComplete(Task task);

    void onComplete(boolean data);
    void onComplete(Object[] data);
}
