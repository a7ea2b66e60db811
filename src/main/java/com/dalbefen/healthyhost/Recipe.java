/*
 * Builds a recipe from a Contentful entry. Each field is read in its own try block, so a missing
 * or mistyped field only leaves that field at its default (null, or 0.0 for prepTime) while the
 * other fields still load.
 */
package com.dalbefen.healthyhost;

import android.util.Log;

import com.contentful.java.cda.CDAAsset;
import com.contentful.java.cda.CDAEntry;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Model class to hold core data relating to an individual Contentful recipe, such as title
 * , category, prep time, url of hosted photo, list of ingredients and the method for preparation
 */
public class Recipe {
   // Data-holding fields
    public String id;
    public String title;
    public String category;
    public String imageUrl;
    public double prepTime;
    public ArrayList<HashMap<String, Object>> ingredients;
    public ArrayList<HashMap<String, String>> method;

    // Constructor takes a Contentful object and assigns the fields to the object
    public Recipe(CDAEntry resource) {
        Object f=null;
        try {
            id = resource.id();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            try {
                title = (String) f;
                title = (String) resource.getField("title");
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                f = resource.getField("category");
                // The category field is a linked entry, and that entry's own title becomes
                // category; a link that is not a CDAEntry leaves category null.
                f = ((CDAEntry) f).getField("title");
                category = (String) f;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                f = resource.getField("image");
                CDAAsset image = (CDAAsset) f;
                imageUrl = "http:" + image.url();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                f = resource.getField("preparationTime");
                // The cast unboxes a Double; a value of any other type throws, and prepTime stays
                // 0.0.
                prepTime = (double) f;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                f = resource.getField("ingredients");
                // Unchecked cast: only the list itself is checked here, so wrongly typed elements
                // fail later, when they are read.
                ingredients = (ArrayList < HashMap < String, Object >> ) f;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                f = resource.getField("method");
                method = (ArrayList < HashMap < String, String >> ) f;
            } catch (Exception e) {
                e.printStackTrace();
            }

            f = null;
            Log.i("default", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
