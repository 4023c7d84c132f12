/*
 * Runs MainActivity under Robolectric to check the launched layout and the options menu. The first
 * test checks that the home fragment and its views appear, that the drawer holds four titled items
 * and that an ad load was logged. The second test flips both options items and checks that the new
 * values land in AppPreferences. It then checks that those values reappear in a freshly built
 * activity.
 */
package com.zalnovik.toss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.zalnovik.toss.ui.home.HomeFragment;
import com.zalnovik.toss.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsTossScreenInsideDrawer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        // Each of these views must actually be visible on screen, not merely present in the
        // drawer's hierarchy.
        for (int id : new int[]{R.id.toss_gif_view, R.id.result_gif_view, R.id.button_toss, R.id.adView}) {
            assertTrue(drawer.findViewById(id).isShown());
        }
        Menu menu = ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu();
        assertEquals(4, menu.size());
        // Titles are compared by position, so reordering the drawer menu fails the test.
        String[] titles = {"Share", "Feedback", "Rate us", "GreetFeed"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
        }
        // A non-empty log list under the AdView tag shows that a load was requested while the
        // screen was set up.
        assertFalse(ShadowLog.getLogsForTag("AdView").isEmpty());
    }

    @Test
    public void optionsMenuSwitchesSoundAndVibrateOffAndStoresThem() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = optionsMenu(activity);
        for (int id : new int[]{R.id.action_sound, R.id.action_vibrate}) {
            // Both items start checked, so a fresh test environment reports true for each stored
            // value.
            assertTrue(menu.findItem(id).isChecked());
            // performIdentifierAction routes through onOptionsItemSelected, which flips the item
            // and stores the new value.
            menu.performIdentifierAction(id, 0);
            assertFalse(menu.findItem(id).isChecked());
        }
        AppPreferences preferences = new AppPreferences(activity);
        assertFalse(preferences.getSoundStatus());
        assertFalse(preferences.getVibrateStatus());

        // A second activity builds its menu from stored values, so unchecked items here prove the
        // values were persisted and not just shown.
        Menu next = optionsMenu(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertFalse(next.findItem(R.id.action_sound).isChecked());
        assertFalse(next.findItem(R.id.action_vibrate).isChecked());
    }

    private static Menu optionsMenu(MainActivity activity) {
        // Reaches the options menu through the Toolbar that AppCompat uses as the action bar view.
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }
}
