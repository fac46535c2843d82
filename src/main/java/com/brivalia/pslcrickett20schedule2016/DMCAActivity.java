/*
 * Shows the DMCA layout in its own activity and titles the action bar. The title is skipped when
 * the theme supplies no action bar.
 */
package com.brivalia.pslcrickett20schedule2016;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class DMCAActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmca);
        if (getSupportActionBar() != null) {
            try {
                getSupportActionBar().setTitle("DMCA");
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
