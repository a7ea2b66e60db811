package com.dalbefen.healthyhost;

import com.contentful.java.cda.CDAEntry;

/**
 * An object that holds title of category of how the recipe was categorized and classified on
 * Contentful
 */
public class RecipeCategory {
    public String title;

    public RecipeCategory(CDAEntry resource) {
        Object f;
        // A null entry, or a missing or non-String title, leaves title null.
        if (resource != null) {
            try {
                f = resource.getField("title");
                this.title = (String) f;
                f = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
