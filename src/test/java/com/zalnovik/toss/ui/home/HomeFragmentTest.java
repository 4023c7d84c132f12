/*
 * Drives HomeFragment inside a real MainActivity under Robolectric, tapping views and advancing
 * the main looper's clock to check timing. setUp registers both toss sounds before building the
 * activity and keeps the fragment so tests can read its mediaPlayer field. Toss tests take the
 * outcome from the last event logged under the FirebaseAnalytics tag and check the GIFs, sound,
 * vibration and button lock against it. Drawer tests open the navigation drawer, select an item
 * and inspect the next started intent.
 */
package com.zalnovik.toss.ui.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.zalnovik.toss.MainActivity;
import com.zalnovik.toss.R;
import com.zalnovik.toss.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Web store prefix. Appending a package id gives the URL expected in the share text and as the
     * browser fallback.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private MainActivity activity;
    private HomeFragment fragment;

    @Before
    public void setUp() {
        // The host's speaker: Robolectric plays only the sounds it is told of.
        for (int sound : new int[]{R.raw.heads_sound, R.raw.tails_sound}) {
            // Each sound is registered under its android.resource URI as 300 ms long with no
            // preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.zalnovik.toss/" + sound),
                    new ShadowMediaPlayer.MediaInfo(300, 0));
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cast relies on MainActivity.onCreate having put a HomeFragment in the container.
        fragment = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void tossShowsPlaysVibratesLogsAndLocksTheButton() {
        View button = activity.findViewById(R.id.button_toss);
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        Set<String> outcomes = new HashSet<>();
        MediaPlayer previous = null;
        // Tosses up to 60 times and stops once both event names have been seen. The final
        // assertion fails if 60 tosses never produce both.
        for (int i = 0; i < 60 && outcomes.size() < 2; i++) {
            tap(button);
            // After each new tap, the previous toss's player must be in the END state, so every
            // toss gets its own player.
            if (previous != null) {
                assertEquals(ShadowMediaPlayer.State.END, shadowOf(previous).getState());
            }
            previous = fragment.mediaPlayer;
            assertFalse(button.isEnabled());
            List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FirebaseAnalytics");
            String event = events.get(events.size() - 1).msg;
            boolean tails = event.equals("toss_tail");
            // Exactly one of the two names must match, so any other last event fails here.
            assertTrue(tails != event.equals("toss_head"));
            assertShows(R.id.toss_gif_view, tails ? R.drawable.tails_gif : R.drawable.heads_gif);
            assertShows(R.id.result_gif_view, tails ? R.drawable.tails2 : R.drawable.heads2);
            assertEquals(tails ? R.raw.tails_sound : R.raw.heads_sound, shadowOf(fragment.mediaPlayer).getSourceResId());
            assertTrue(fragment.mediaPlayer.isPlaying());

            // A tap while the button is locked must log nothing, so the event count stays
            // unchanged.
            tap(button);
            assertEquals(events.size(), ShadowLog.getLogsForTag("FirebaseAnalytics").size());
            // Timing traced from the tap: at 1699 ms there is no vibration, at 1700 ms a 250 ms
            // vibration starts, and the button stays locked until 1700 + 250 = 1950 ms.
            advance(1699);
            assertFalse(vibrator.isVibrating());
            advance(1);
            assertTrue(vibrator.isVibrating());
            assertEquals(250, vibrator.getMilliseconds());
            advance(249);
            assertFalse(button.isEnabled());
            advance(1);
            assertTrue(button.isEnabled());
            outcomes.add(event);
        }
        assertEquals(2, outcomes.size());
    }

    @Test
    public void tossHonoursSoundAndVibrateSwitchedOff() {
        AppPreferences preferences = new AppPreferences(activity);
        // The preferences change after the activity is built, so the fragment must read them at
        // toss time, not at startup.
        preferences.setSoundPreference(false);
        preferences.setVibratePreference(false);
        tap(activity.findViewById(R.id.button_toss));
        // 1800 ms passes the 1700 ms point where vibration would otherwise start.
        advance(1800);
        assertFalse(fragment.mediaPlayer.isPlaying());
        assertFalse(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void leavingDuringATossStillVibratesWithoutCrashing() {
        tap(activity.findViewById(R.id.button_toss));
        // The fragment is removed before the step due at 1700 ms runs. That step must still
        // vibrate without the fragment attached.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        advance(1700);
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void shareWritesHeaderAndStartsChooser() {
        // With read permission already granted, sharing proceeds without a permission request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        DrawerLayout drawer = openDrawerAndTap(R.id.share);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share App", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(STORE + "com.zalnovik.toss"));
        // The stream URI's path must name a non-empty file called toss_image_ plus digits and .png
        // inside a folder named Download.
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(file.getName().matches("toss_image_\\d+\\.png"));
        assertEquals("Download", file.getParentFile().getName());
        assertTrue(file.length() > 0);
    }

    @Test
    public void shareWithoutPermissionAsksForItAndSharesNothing() {
        openDrawerAndTap(R.id.share);
        // Without permission, the only started activity is the permission request, so no chooser
        // follows.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Only the low 16 bits of the recorded request code are compared with 100.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode & 0xffff);
    }

    @Test
    public void feedbackAndRateUsOpenTheStorePage() {
        for (int item : new int[]{R.id.feed_back, R.id.rate_us}) {
            assertFalse(openDrawerAndTap(item).isDrawerOpen(GravityCompat.START));
            // Both items must open the same market URI for the app's own package.
            assertView("market://details?id=com.zalnovik.toss");
        }
    }

    @Test
    public void greetFeedOpensItsStorePage() {
        assertFalse(openDrawerAndTap(R.id.greetfeed_share).isDrawerOpen(GravityCompat.START));
        assertView("market://details?id=com.zalnovik.greetfeed");
    }

    @Test
    public void withoutStoreAppTheWebStorePageOpens() {
        // With activity checking on, an intent nothing resolves cannot start, so the market URIs
        // fail. Only the two web URLs registered below have a handler, and the test expects those
        // to be started.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        for (String id : new String[]{"com.zalnovik.toss", "com.zalnovik.greetfeed"}) {
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(STORE + id)), browser);
        }
        openDrawerAndTap(R.id.rate_us);
        assertView(STORE + "com.zalnovik.toss");
        openDrawerAndTap(R.id.greetfeed_share);
        assertView(STORE + "com.zalnovik.greetfeed");
    }

    private static void advance(long millis) {
        // Moves the looper clock forward and runs every task due by then, so delayed posts fire at
        // exact millisecond marks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void tap(View view) {
        // A down then up event inside the view makes it perform a click, and idling runs whatever
        // the click posted.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertShows(int viewId, int gifId) {
        GifDrawable gif = (GifDrawable) ((GifImageView) activity.findViewById(viewId)).getDrawable();
        // Each GIF must be set to play one loop, and its first frame must match the expected
        // drawable decoded as a bitmap.
        assertEquals(1, gif.getLoopCount());
        assertTrue(gif.getBitmap().sameAs(BitmapFactory.decodeResource(activity.getResources(), gifId)));
    }

    private DrawerLayout openDrawerAndTap(int itemId) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opening without animation makes isDrawerOpen true at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        // One second of looper time lets the item's handling and the drawer's closing run.
        advance(1000);
        drawer.computeScroll(); // the next frame ends the closing slide
        shadowOf(Looper.getMainLooper()).idle();
        return drawer;
    }

    private void assertView(String uri) {
        // Each call consumes one started intent, so consecutive checks see consecutive launches.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }
}
