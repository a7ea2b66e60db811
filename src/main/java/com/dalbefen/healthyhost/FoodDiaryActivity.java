/*
 * Shows the food diary layout, looks up its list, and wires the new-entry button to open
 * newFoodDiaryEntryActivity.
 */
package com.dalbefen.healthyhost;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.dalbefen.healthyhost.widgets.TitleFontButton;

public class FoodDiaryActivity extends AppCompatActivity {

    private ListView m_list;

    private final String m_data = "{'days': [[{'image': 'https://cdn.example/img/veg.jpg','meal_type': 1,'body':'some body text'},{'image': 'https://cdn.example/img/veg.jpg','meal_type': 1,'body':'some body text'},{'image': 'https://cdn.example/img/veg.jpg','meal_type': 1,'body':'some body text'},{'image': 'https://cdn.example/img/veg.jpg','meal_type': 1,'body':'some body text'}],[{'image': 'https://cdn.example/img/veg.jpg','meal_type': 1,'body':'some body text'},{'image': 'https://cdn.example/img/veg.jpg','meal_type': 1,'body':'some body text'}]]}";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_food_diary);

        m_list = (ListView)findViewById(R.id.diary_list);

        // Only logs when the layout has no diary_list; nothing below uses m_list.
        if (m_list == null) Log.i("m_list is null","default");

        TitleFontButton newItem = (TitleFontButton)findViewById(R.id.diary_new);
        // The button is optional in the layout, so with no button the screen simply has no way to
        // add an entry.
        if (newItem != null) {
            newItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNewFoodDiaryEntry();
                }
            });
        }
    }

    public void onNewFoodDiaryEntry () {
        startActivity(new Intent(this, newFoodDiaryEntryActivity.class));
    }
}
