/*
 * Drives the coin-toss screen. A tap on the toss image draws a random number and plays a heads or
 * tails GIF pair once. It can also play a matching sound and schedule a vibration, logs the
 * outcome to Firebase Analytics, and locks the button until the animation has had time to finish.
 * The sound and vibration switches are read from AppPreferences on every tap, so a change made
 * elsewhere applies to the next toss. The fragment also takes over the activity's drawer menu;
 * sharing writes an image to public storage, so on Android 6.0 and later it first checks storage
 * permission and resumes through onRequestPermissionsResult with request code 100.
 */
package com.zalnovik.toss.ui.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.zalnovik.toss.R;
import com.zalnovik.toss.utils.AppPreferences;
import com.zalnovik.toss.utils.FirebaseAnalyticsKey;
import com.zalnovik.toss.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class HomeFragment extends Fragment {
    private HomeViewModel homeViewModel;
    /**
     * Player for the current toss sound; it is null until the first toss and is replaced on each
     * tap after the previous instance is released.
     */
    MediaPlayer mediaPlayer;
    /**
     * Outcome of the most recent toss: true for heads, which is also the value before any toss,
     * and false for tails.
     */
    boolean headFlag = true;
    NavigationView navigationView;
    DrawerLayout drawerLayout;
    String TAG = "HomeFragment";
    /**
     * Created in onCreateView and read on every tap for the sound and vibration switches.
     */
    AppPreferences appPreference;
    AdView adView;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel.class);
        final View root = inflater.inflate(R.layout.fragment_home, container, false);
        appPreference = new AppPreferences(getActivity().getApplicationContext());
        // Mobile Ads is initialised before the banner request below is loaded.
        MobileAds.initialize(getActivity(), "ca-app-pub-0000000000000000~0000000000");
        adView = root.findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The drawer and its menu belong to the host activity's layout, not this fragment's view,
        // so they are looked up through the activity, whose layout must already be inflated.
        navigationView = getActivity().findViewById(R.id.nav_view);
        drawerLayout = getActivity().findViewById(R.id.drawer_layout);
        // Moves the menu above its sibling views so it is drawn and receives touches over the
        // screen content.
        navigationView.bringToFront();
        // Replaces any listener the activity had set, so drawer taps are handled by this fragment.
        navigationView.setNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        homeViewModel.getText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
            }
        });
        final ImageView tossButton = root.findViewById(R.id.button_toss);
        tossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both switches are read per tap and default to on when never set.
                boolean playSound = appPreference.getSoundStatus();
                final boolean vibrate = appPreference.getVibrateStatus();
                // The button stays disabled until the delayed runnable at the end of this handler
                // re-enables it, so a second tap cannot start a toss over the running one.
                tossButton.setEnabled(false);
                try {
                    GifDrawable resultGifDrawable = null;
                    GifImageView tossGifView = root.findViewById(R.id.toss_gif_view);
                    GifImageView resultGifView = root.findViewById(R.id.result_gif_view);

                    Random rand = new Random();
                    int randomNumber = rand.nextInt(100);
                    // The heads result drawable is built before the branch but is only shown when
                    // the heads branch runs.
                    resultGifDrawable = new GifDrawable(getActivity().getResources(), R.drawable.heads2);

                    GifDrawable tails = new GifDrawable(getActivity().getResources(), R.drawable.tails2);
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    // nextInt(100) yields 0 to 99. Tails is chosen for 0 and for every odd value,
                    // which is 51 of the 100 values, and the 49 even values from 2 to 98 give
                    // heads. For example, 37 gives tails, 38 gives heads and 0 gives tails.
                    if (randomNumber == 0 || randomNumber % 2 != 0) {
                        // The tails toss animation is shown in the toss view while the tails
                        // result plays in the result view.
                        GifDrawable tailsToss = new GifDrawable(getActivity().getResources(), R.drawable.tails_gif);
                        // Both views are cleared first so neither keeps showing the previous toss
                        // while the new drawables are attached.
                        tossGifView.setImageDrawable(null);
                        resultGifView.setImageDrawable(null);
                        // A loop count of 1 plays each GIF once instead of repeating it.
                        tails.setLoopCount(1);
                        resultGifView.setImageDrawable(tails);

                        tailsToss.setLoopCount(1);
                        // A new player is created on every toss; the previous one is released
                        // before the branch.
                        mediaPlayer = MediaPlayer.create(getActivity().getApplicationContext(), R.raw.tails_sound);
                        tossGifView.setImageDrawable(tailsToss);
                        headFlag = false;
                        // The event is logged with no parameters; only the event name tells the
                        // outcome apart.
                        Utility.logFirebaseAnalytic(getActivity().getApplicationContext(), FirebaseAnalyticsKey.TOSS_TAIL,null);
                        if(playSound){
                            mediaPlayer.start();

                        }
                        if(vibrate) {
                            vibrate();
                        }
                    } else {
                        // Mirrors the tails branch with the heads drawables and sound; here the
                        // result GIF is the one created before the branch.
                        GifDrawable heads = new GifDrawable(getActivity().getResources(), R.drawable.heads_gif);
                        tossGifView.setImageDrawable(null);
                        resultGifView.setImageDrawable(null);
                        resultGifDrawable.setLoopCount(1);
                        resultGifView.setImageDrawable(resultGifDrawable);
                        mediaPlayer = MediaPlayer.create(getActivity().getApplicationContext(), R.raw.heads_sound);
                        heads.setLoopCount(1);
                        tossGifView.setImageDrawable(heads);
                        if(playSound)
                        mediaPlayer.start();
                        if(vibrate) {
                            vibrate();
                        }
                        headFlag = true;
                        Utility.logFirebaseAnalytic(getActivity().getApplicationContext(), FirebaseAnalyticsKey.TOSS_HEAD,null);
                    }

                } catch (Exception e) {

                }
                // This is posted outside the try, so the button is re-enabled after 1950 ms even
                // when building a drawable or player threw. The delay leaves room for the one-shot
                // animations and for the vibration scheduled at 1700 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tossButton.setEnabled(true);
                    }
                },1950);
            }
        });
        return root;
    }
    /**
     * Handles the activity drawer's menu. Every path returns false, so the tapped item is not
     * marked as selected.
     */
    NavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener=new NavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

            // close drawer when item is tapped
            drawerLayout.closeDrawer(Gravity.LEFT);
            Log.i(TAG,"Fragment selected");

            switch (menuItem.getItemId()){
                case R.id.share:

                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());

                    // Runtime permission checks exist only from Android 6.0 (M), so older versions
                    // share at once. When permission is missing, sharing continues from
                    // onRequestPermissionsResult once it is granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkPermission()) {


                            shareApp();
                        } else {
                            requestPermission();
                        }
                    } else {
                        shareApp();
                    }
                    return false;
                // Feedback and rate share one path, and both open this app's store listing.
                case R.id.feed_back:
                case R.id.rate_us:
                    String appPackageName = getActivity().getPackageName();
                    // The market: scheme needs a store app; without one, ActivityNotFoundException
                    // is thrown and the web listing opens instead.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                    break;
                // Uses the same store fallback for the package named in the greetfeed_package
                // string resource, then falls out of the switch to return false.
                case R.id.greetfeed_share:
                    final String greetFeedPackageName = getString(R.string.greetfeed_package);
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + greetFeedPackageName)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + greetFeedPackageName)));
                    }

            }
            return false;
        }
    };
    /**
     * Saves the toss_header image as a PNG in the public Downloads folder and offers it, with a
     * text line and a store link, through a share chooser.
     */
    public void shareApp() {
        Intent shareIntent = new Intent();
        shareIntent.setType("image/*");
        shareIntent.setAction(Intent.ACTION_SEND);
        Drawable mDrawable = getResources().getDrawable(R.drawable.toss_header);
        Bitmap mBitmap =null;

            if(mDrawable instanceof BitmapDrawable){
                mBitmap = ((BitmapDrawable)mDrawable).getBitmap();
            }
                try {
                    // The millisecond timestamp gives each share its own file name, so earlier
                    // exports are not overwritten.
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "toss_image_"+ System.currentTimeMillis() +".png");
                    // Creates the Downloads directory when it does not exist yet.
                    file.getParentFile().mkdirs();
                    FileOutputStream fos = new FileOutputStream(file);
                    // PNG is lossless, so the quality argument of 100 does not change the output.
                    mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                    // A plain file Uri is shared; sending it depends on the VM policy set in the
                    // share menu handler.
                    Uri uri = Uri.fromFile(file);
                    shareIntent.putExtra(Intent.EXTRA_TEXT,"Why fight? When you can toss! Download https://play.google.com/store/apps/details?id="+getActivity().getPackageName());
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    getActivity().startActivity(Intent.createChooser(shareIntent, "Share App"));
                } catch (IOException e) {
                    e.printStackTrace();
                    // When writing fails, the user sees a short toast and no chooser opens.
                    Toast.makeText(getActivity(), "Could not share the app", Toast.LENGTH_SHORT).show();
                }
    }
    /**
     * True only when READ_EXTERNAL_STORAGE is granted; both the share item and
     * onRequestPermissionsResult use this test before calling shareApp.
     */
    protected boolean checkPermission() {

        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {

            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks for read and write storage access with request code 100, which
     * onRequestPermissionsResult matches. Both branches make the same request, and the shown
     * caller only reaches here on Android 6.0 or later, where the second condition holds.
     */
    protected void requestPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The result is re-checked with checkPermission instead of grantResults, so sharing
        // resumes only when read access is now held; other request codes are ignored.
        if (requestCode == 100 && checkPermission()) {
            shareApp();
        }
    }
    /**
     * Waits 1700 ms before the 250 ms buzz, so it lands near the end of the toss animation, before
     * the button is re-enabled at 1950 ms. The application context is taken now, while the
     * fragment is attached, and used when the runnable fires.
     */
    private void vibrate() {
        final Context context = getActivity().getApplicationContext();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Utility.vibrateDevice(context);
            }
        },1700);

    }

}
