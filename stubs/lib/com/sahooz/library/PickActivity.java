// Stand-in for sahooz's PickActivity: lists the countries of countries.txt; a tap returns it as the "country" JSON extra.
package com.sahooz.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<Country> countries = load();
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, countries));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("country", countries.get(position).toJson()));
                finish();
            }
        });
        setContentView(list);
    }

    // One "code,name" line per country.
    private static List<Country> load() {
        List<Country> countries = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PickActivity.class.getResourceAsStream("countries.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                // Only the first comma splits, so a name may hold commas: "7,a,b" gives code 7,
                // name "a,b"; a line with no comma is skipped.
                String[] f = line.split(",", 2);
                if (f.length == 2) countries.add(new Country(Integer.parseInt(f[0].trim()), f[1].trim()));
            }
        } catch (IOException e) {
            throw new IllegalStateException("countries.txt unreadable", e);
        }
        return countries;
    }
}
