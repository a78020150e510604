/*
 * Builds one clickable ImageView for each drawable in themes inside themes_list. A tap decodes
 * that drawable and writes it through Contacts_List_Activity.writeJpeg to the file whose Uri is
 * stored under defaultpath. It then shows a toast and closes. Because the file keeps its name,
 * every picturepath that already holds the same Uri shows the new picture without being rewritten.
 */
package com.quavitec.fullscreen.hd.caller.screen.id;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;

/**
 * Shows the built-in caller pictures. The chosen one is written over the default picture file that
 * defaultpath names, so every contact without a picture of its own shows it.
 */
public class The_Activity extends Activity {
    int[] themes = {R.drawable.bg0001, R.drawable.bg0002, R.drawable.bg0003, R.drawable.bg0004};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.themesact);
        LinearLayout layout = (LinearLayout) findViewById(R.id.themes_list);
        // theme is final so each click listener keeps its own drawable id.
        for (final int theme : themes) {
            ImageView image = new ImageView(this);
            image.setImageResource(theme);
            image.setAdjustViewBounds(true);
            image.setPadding(0, 8, 0, 8);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    apply(theme);
                }
            });
            layout.addView(image);
        }
    }

    public void apply(int theme) {
        String defaultpath = getApplicationContext().getSharedPreferences(
                getResources().getString(R.string.app_name), MODE_PRIVATE).getString("defaultpath", null);
        try {
            Contacts_List_Activity.writeJpeg(BitmapFactory.decodeResource(getResources(), theme),
                    new File(Uri.parse(defaultpath).getPath()));
            Toast.makeText(this, "Theme applied", Toast.LENGTH_SHORT).show();
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
