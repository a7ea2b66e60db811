/*
 * Lists recipes from an array, showing each one's image, title and preparation time, and opens a
 * detail screen when a row is tapped. Binding fills a RecipeView through its setters and tags the
 * row with the recipe id. The click handler finds the recipe by that id and passes its fields as
 * intent extras under the RECIPE_DETAIL_* keys. A null array gives an empty list.
 */
package com.dalbefen.healthyhost.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalbefen.healthyhost.MyApplication;
import com.dalbefen.healthyhost.R;
import com.dalbefen.healthyhost.Recipe;
import com.dalbefen.healthyhost.RecipeDetailActivity;
import com.dalbefen.healthyhost.libs.CommonUtils;
import com.dalbefen.healthyhost.widgets.BodyTextView;
import com.dalbefen.healthyhost.widgets.BodyTextViewSemiBold;
import com.bumptech.glide.Glide;

public class RecipeAdaptor extends RecyclerView.Adapter<RecipeAdaptor.RecipeView> {

    private Recipe[] m_listData;
    /**
     * Assigned in each row holder's constructor, so it refers to the layout of the holder created
     * last.
     */
    private LinearLayout m_layout;
    /**
     * Intent extra keys used when opening RecipeDetailActivity; whoever reads the extras needs
     * these same strings.
     */
    public static final String RECIPE_DETAIL_TITLE = "recipe title";
    public static final String RECIPE_DETAIL_IMAGE = "recipe image";
    public static final String RECIPE_DETAIL_PREPARATION = "prep";
    public static final String RECIPE_DETAIL_METHOD = "method";
    public static final String RECIPE_DETAIL_INGREDIENTS = "ingredients";

    /**
     * The context is not kept; only the array reference is stored.
     */
    public RecipeAdaptor(Context c, Recipe[] data) {
        m_listData = data;
    }

    public class RecipeView extends RecyclerView.ViewHolder {

        private ImageView m_recipeImage;
        private BodyTextViewSemiBold m_recipeName;
        private BodyTextView m_recipeTime;

        public RecipeView(View v) {
            super(v);

            m_recipeImage = v.findViewById(R.id.recipe_image);
            m_recipeName = v.findViewById(R.id.recipe_name);
            m_recipeTime = v.findViewById(R.id.recipe_time);
            m_layout = v.findViewById(R.id.recipe_item_layout);
        }

        /**
         * Loads the url into the image view with Glide; a null url clears the image.
         */
        public void setUrl(String url) {
            if (url != null && m_recipeImage != null)
                Glide.with(MyApplication.getApplication().getBaseContext()).load(url).into(m_recipeImage);
            else
                m_recipeImage.setImageBitmap(null);
        }

        public void setRecipeName(String name) {

            // A null name sets empty text, clearing any text a reused row held.
            if (name != null && m_recipeName != null) {
                m_recipeName.setText(name);
            } else {
                m_recipeName.setText("");
            }
        }

        public void setRecipeTime(double time) {
            if (m_recipeTime != null) {

                // "mins" is appended with no space, e.g. 20 becomes "20mins" if
                // CommonUtils.trimDoubleToString returns "20".
                m_recipeTime.setText(CommonUtils.trimDoubleToString(time) + "mins");
            } else {
                m_recipeTime.setText("");
            }

        }
    }

    @Override
    public RecipeView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recipe_item, parent, false);
        RecipeView holder = new RecipeView(view);
        return holder;
    }

    /**
     * A zero prepTime skips setRecipeTime, so a reused row keeps its previous time text.
     * Exceptions are caught and printed, which leaves the row partly bound.
     */
    @Override
    public void onBindViewHolder(RecipeView holder, final int position) {
        if (m_listData != null) {


            try {

                Recipe recipe = m_listData[position];
                String url = recipe.imageUrl;
                String name = recipe.title;
                double time = recipe.prepTime;

                if (name != null) {
                    holder.setRecipeName(name);
                } else {
                    Log.i("name is unavailable", "default");
                    holder.setRecipeName(name);
                }
                if (time != 0) {
                    holder.setRecipeTime(time);
                } else {
                    Log.i("time is unavailable", "default");
                }
                // A null url clears the image a reused row holds.
                holder.setUrl(url);

                holder.itemView.setClickable(true);
                holder.itemView.setTag(recipe.id);


                // Finds the recipe again by the id in the tag rather than by position. If several
                // recipes share an id, the last match wins; a null id or no match does nothing.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String recipeid = (String) v.getTag();
                        Recipe rt = null;
                        if (recipeid != null) {

                            for (int i = 0; i < m_listData.length; i++) {
                                Recipe r = m_listData[i];
                                if (recipeid.equals(r.id)) {
                                    rt = r;
                                }
                            }
                            if (rt != null) {


                                // The start comes from the application context, which is not an
                                // activity, so FLAG_ACTIVITY_NEW_TASK is needed.
                                Intent i = new Intent(MyApplication.getApplication().getBaseContext(), RecipeDetailActivity.class);
                                i.putExtra(RECIPE_DETAIL_TITLE, rt.title);
                                i.putExtra(RECIPE_DETAIL_IMAGE, rt.imageUrl);
                                i.putExtra(RECIPE_DETAIL_PREPARATION, rt.prepTime);
                                i.putExtra(RECIPE_DETAIL_METHOD, rt.method);
                                i.putExtra(RECIPE_DETAIL_INGREDIENTS, rt.ingredients);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                MyApplication.getApplication().getBaseContext().startActivity(i);
                            }

                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.i("day is null", "default");

        }
    }


    /**
     * A null array gives zero rows.
     */
    @Override
    public int getItemCount() {
        if (m_listData != null) {
            return m_listData.length;
        } else {
            return 0;
        }
    }


}
