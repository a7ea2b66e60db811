/*
 * Shows one recipe from intent extras: the title, an image loaded with Glide and the preparation
 * time, followed by one inflated row per ingredient and one per method step, added to two
 * LinearLayouts. Each row is built inside its own try block, so a bad entry is skipped while the
 * rest still show.
 */
package com.dalbefen.healthyhost;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalbefen.healthyhost.libs.CommonUtils;
import com.dalbefen.healthyhost.widgets.BodyTextView;
import com.dalbefen.healthyhost.widgets.BodyTextViewBold;
import com.dalbefen.healthyhost.widgets.TitleTextView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A detail view of a recipe, showing full ingredient list and preparation steps
 */
public class RecipeDetailActivity extends AppCompatActivity {

    private ImageView m_recipeImage;
    private TitleTextView m_recipeTitle;
    private BodyTextViewBold m_recipeTime;
    private LinearLayout m_ingredientsList, m_prepList;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recipe_detail);

        // Retrieve the data passed in the intent object
        Intent i = getIntent();
        // The extras read are "recipe title", "recipe image", "prep", "method" and "ingredients";
        // a missing "prep" gives 0.0.
        Bundle bundle = i.getExtras();
        String title = bundle.getString("recipe title");
        String image = bundle.getString("recipe image");
        double preparation = bundle.getDouble("prep");
        // Unchecked casts; the element types are only checked when each map is read below.
        ArrayList<HashMap<String, String>> method = (ArrayList<HashMap<String, String>>) bundle.getSerializable("method");
        ArrayList<HashMap<String, Object>> ingredients = (ArrayList<HashMap<String, Object>>) bundle.getSerializable("ingredients");

        // Prepare layout to output data to
        m_recipeImage = (ImageView) findViewById(R.id.recipe_detail_image);
        m_recipeTitle = (TitleTextView)findViewById(R.id.recipe_detail_name);
        m_recipeTime = (BodyTextViewBold)findViewById(R.id.recipe_detail_time);
        m_ingredientsList = (LinearLayout)findViewById(R.id.recipe_detail_ingredients_list);
        m_prepList = (LinearLayout)findViewById(R.id.recipe_detail_preparation_list);
        try {
            // Fill in data into fields
            if (title != null) {
                m_recipeTitle.setText(title);
            }
            // The suffix is added after the trimmed number, so the time always shows as a value
            // followed by " Mins".
            m_recipeTime.setText(CommonUtils.trimDoubleToString(preparation) + " Mins");

            if (image != null) {
                // Without an image extra, the view keeps whatever the layout gives it.
                Glide.with(this).load(image).into(m_recipeImage);
            }

            // Dynamically fill ingredients list with views
            if (ingredients != null && ingredients.size() > 0) {
                for (int j = 0; j < ingredients.size(); j++) {
                    // Inflated with no parent, so the layout params on the row's root are not
                    // applied and addView uses the LinearLayout defaults.
                    View v = getLayoutInflater().inflate(R.layout.recipe_ingredients_item, null);
                    BodyTextViewBold ingredientQuantity = (BodyTextViewBold) v.findViewById(R.id.recipe_ingredients_quantity);
                    BodyTextView ingredientName = (BodyTextView) v.findViewById(R.id.recipe_ingedients_name);
                    try {
                        HashMap<String, Object> ingredient = ingredients.get(j);
                        try {
                            String ingredientNameString = (String) ingredient.get("name");
                            if (ingredientNameString != null) {
                                ingredientName.setText(ingredientNameString);
                            }
                            // Casting to double unboxes a Double. A missing quantity (null) or a
                            // value of another type throws, the catch below runs, and the row is
                            // never added.
                            double quantity = (double) ingredient.get("quantity");
                            String unit = (String) ingredient.get("unit");
                            // A missing unit becomes an empty string so that the concatenation
                            // below does not print "null".
                            if (unit == null) {
                                unit = "";
                            }
                            // A quantity of 0 or less is dropped and only the unit is shown.
                            // Otherwise the formatted quantity is joined to the unit with no space
                            // between them: 0.5 with "tsp" shows "0.5tsp".
                            ingredientQuantity.setText(((quantity > 0)?CommonUtils.trimDoubleToString(quantity):"") + unit);
                            // The row is added only after every field is set, so a row that fails
                            // part way is dropped as a whole.
                            m_ingredientsList.addView(v);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // Dynamically fill preparation component with views
            if (method != null && method.size() > 0) {
                for (int j = 0; j < method.size(); j++) {
                    View v = getLayoutInflater().inflate(R.layout.recipe_preparation_item, null);
                    TitleTextView preparationNumber = (TitleTextView) v.findViewById(R.id.recipe_preperation_number);
                    BodyTextView preparationBody = (BodyTextView) v.findViewById(R.id.recipe_preperation_body);
                    try {
                        HashMap<String, String> prepList = method.get(j);
                        try {
                            String description = prepList.get("description");
                            if (description != null) {
                                preparationBody.setText(description);
                            }
                            // Step numbers come from the list position, not from the data. If the
                            // map for step 2 is null, get throws, that row is skipped, and the
                            // shown steps read 1, 3. A missing description throws nothing, so that
                            // row still shows with its number.
                            preparationNumber.setText("" + (j + 1));
                            m_prepList.addView(v);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
