/*
 * Hosts the home screen and an options menu whose two checkable items, sound and vibrate, mirror
 * values kept in AppPreferences. onCreate builds the preferences object before the menu exists,
 * because onCreateOptionsMenu reads it to set each item's check state. onOptionsItemSelected
 * writes the flipped state back through the same object.
 */
package com.zalnovik.toss;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnovik.toss.ui.home.HomeFragment;
import com.zalnovik.toss.utils.AppPreferences;

public class MainActivity extends AppCompatActivity {
    /**
     * Null until onCreate runs; both menu callbacks read it, so they depend on onCreate having run
     * first.
     */
    AppPreferences appPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        appPreference = new AppPreferences(getApplicationContext());
        // A fresh start adds HomeFragment. After recreation the fragment manager restores the
        // existing one, and adding another would stack a second fragment in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new HomeFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.action_sound).setChecked(appPreference.getSoundStatus());
        menu.findItem(R.id.action_vibrate).setChecked(appPreference.getVibrateStatus());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The new state is the negation of the shown one. For example, a checked sound item gives
        // false, which is stored and then shown unchecked.
        boolean checked = !item.isChecked();
        switch (item.getItemId()) {
            case R.id.action_sound:
                appPreference.setSoundPreference(checked);
                break;
            case R.id.action_vibrate:
                appPreference.setVibratePreference(checked);
                break;
            // Other ids go to the superclass and leave both the check state and the preferences
            // untouched.
            default:
                return super.onOptionsItemSelected(item);
        }
        item.setChecked(checked);
        return true;
    }
}
