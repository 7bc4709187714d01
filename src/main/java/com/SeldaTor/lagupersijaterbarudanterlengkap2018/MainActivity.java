package com.SeldaTor.lagupersijaterbarudanterlengkap2018;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: lists the screens in the app by their titles and opens the chosen one. The
 * screens are named in R.array.screen_classes, their titles in R.array.screen_titles.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private final List<Class<?>> screens = new ArrayList<Class<?>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] classNames = getResources().getStringArray(R.array.screen_classes);
        String[] titles = getResources().getStringArray(R.array.screen_titles);
        List<String> shownTitles = new ArrayList<String>();
        for (int i = 0; i < classNames.length; i++) {
            try {
                screens.add(Class.forName(classNames[i]));
                shownTitles.add(titles[i]);
            } catch (ClassNotFoundException e) {
                // The screen is not in the app; leave it out
            }
        }

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, shownTitles));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        startActivity(new Intent(this, screens.get(position)));
    }
}
