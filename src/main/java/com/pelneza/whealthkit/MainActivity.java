/*
 * Runs the app's main screen. onCreate applies the saved language before inflating the layout,
 * loads the profile (creating a default one on first run) and today's step and sleep records into
 * public fields, asks for location permission, links a four-page ViewPager to a bubble tab bar in
 * both directions, connects to BackgroundAudioService and schedules a repeating daily alarm.
 * Playback goes through mMediaPlaybackController, which exists only after the browser connects.
 * mCurrentState is written both by the service's playback callback and directly by the play button
 * and playMusic, and the sleep page drives the player bar by calling playMusic.
 */
package com.pelneza.whealthkit;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.fxn.BubbleTabBar;
import com.fxn.OnBubbleClickListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelneza.whealthkit.adapters.TabbarAdapter;
import com.pelneza.whealthkit.fragments.SleepFragment;
import com.pelneza.whealthkit.helpers.BackgroundAudioService;
import com.pelneza.whealthkit.helpers.NotificationReceiver;
import com.pelneza.whealthkit.helpers.Utils;
import com.pelneza.whealthkit.helpers.ZoomOutPageTransformer;
import com.pelneza.whealthkit.listeners.FragmentLifecycle;
import com.pelneza.whealthkit.models.MelodyItem;
import com.pelneza.whealthkit.models.ProfileItem;
import com.pelneza.whealthkit.models.ProfileModel;
import com.pelneza.whealthkit.models.SleepRecordItem;
import com.pelneza.whealthkit.models.SleepRecordModel;
import com.pelneza.whealthkit.models.StepRecordItem;
import com.pelneza.whealthkit.models.StepRecordModel;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Hosts the home, walk, sleep and profile pages, a player bar for sleep melodies played through
 * BackgroundAudioService, and a daily reminder alarm.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The activity's own two-value playback state, separate from the PlaybackStateCompat codes;
     * mCurrentState starts at 0, so it reads as paused before any callback.
     */
    private static final int STATE_PAUSED = 0;
    private static final int STATE_PLAYING = 1;
    private MediaBrowserCompat mMediaBrowserCompat;
    private MediaControllerCompat mMediaControllerCompat;
    /**
     * Null until onConnected runs; the play button, playMusic and onDestroy all use it directly,
     * so they rely on the connection having completed first.
     */
    private MediaControllerCompat.TransportControls mMediaPlaybackController;
    public int mCurrentState;
    public ProfileItem profileItem;

    BubbleTabBar bubbleTabBar;
    ViewPager viewPager;

    private RelativeLayout mediaController;

    FloatingActionButton fab;

    private EqualizerView equalizer_view;

    private TextView tvPlayingTitle;
    private TextView tvPlayingSong;

    private Button btnPlay;
    private Button btnClose;

    /**
     * The melody last passed to playMusic, handed back to the sleep page when the player bar is
     * closed.
     */
    private MelodyItem melodyItem;

    public ProfileModel profileModel;
    public StepRecordModel stepRecordModel;
    public StepRecordItem stepRecordItem;
    public SleepRecordModel sleepRecordModel;
    public SleepRecordItem sleepRecordItem;

    Locale myLocale;

    /**
     * Runs once the browser has bound to the service: builds a controller from the session token,
     * registers the callback that keeps mCurrentState in step with the service, attaches the
     * controller to this activity and keeps its transport controls.
     */
    private MediaBrowserCompat.ConnectionCallback mMediaBrowserCompatConnectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            super.onConnected();
            try {
                mMediaControllerCompat = new MediaControllerCompat(MainActivity.this, mMediaBrowserCompat.getSessionToken());
                mMediaControllerCompat.registerCallback(mMediaControllerCompatCallback);
                MediaControllerCompat.setMediaController(MainActivity.this, mMediaControllerCompat);
                mMediaPlaybackController = mMediaControllerCompat.getTransportControls();
                int melodyId = getApplicationContext().getResources().getIdentifier(String.valueOf(R.raw.melody1), "raw", getApplicationContext().getPackageName());
                // Sends a play request to the service right after connecting, before the user has
                // picked a melody; media ids are strings, hence String.valueOf.
                mMediaPlaybackController.playFromMediaId(String.valueOf(melodyId), null);
            } catch (RemoteException e) {

            }
        }
    };

    private MediaControllerCompat.Callback mMediaControllerCompatCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);
            if (state == null) {
                return;
            }

            // Only playing and paused are mapped; stopped, buffering and any other state leave
            // mCurrentState as it was.
            switch (state.getState()) {
                case PlaybackStateCompat.STATE_PLAYING: {
                    mCurrentState = STATE_PLAYING;
                    break;
                }
                case PlaybackStateCompat.STATE_PAUSED: {
                    mCurrentState = STATE_PAUSED;
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language saved on the profile tab; with none, the device's stays.
        String language = Utils.getLanguage(this);
        // setLocale has to run before setContentView so the inflated layout picks up strings for
        // the chosen language.
        if (language != null) {
            setLocale(language);
        }
        setContentView(R.layout.activity_main);

        Utils.createNotificationChannel(this);

        profileModel = new ProfileModel(this);
        profileItem = profileModel.getProfile();
        // First run: a default profile is stored and then read back, so profileItem holds what the
        // model returns rather than the unsaved object.
        if (profileItem == null) {
            profileItem = new ProfileItem();
            profileItem.setTargetStep(5000);
            profileItem.setName("John Doe");
            profileItem.setLanguage("en");
            profileItem.setIsSensor(0);
            profileItem.setSensor(getString(R.string.medium));
            profileItem.setHeight(160);
            profileItem.setWeight(50);
            profileModel.insertProfile(profileItem);
            profileItem = profileModel.getProfile();
        }

        stepRecordModel = new StepRecordModel(this);
        stepRecordItem = stepRecordModel.getCurrentStepsRecord();

        sleepRecordModel = new SleepRecordModel(this);
        sleepRecordItem = sleepRecordModel.getCurrentSleepsRecord();

        Utils.isNewDay(this);

        requestLocationPermission();

        viewPager = findViewById(R.id.viewPager);
        FragmentManager fm = getSupportFragmentManager();
        TabbarAdapter adapter = new TabbarAdapter(fm);

        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // With four pages, keeping 3 on each side of the current one keeps every page alive, so
        // switching tabs does not recreate a page.
        viewPager.setOffscreenPageLimit(3);

        bubbleTabBar = findViewById(R.id.bubbleTabBar);
        bubbleTabBar.addBubbleListener(new OnBubbleClickListener() {
            // Maps tab ids to page indexes: home 0, walk 1, sleep 2, profile 3. Unknown ids fall
            // back to home.
            int currentPosition = 0;
            @Override
            public void onBubbleClick(int id) {
                // The page shown until now, paused once the new one has resumed.
                int previousPosition = viewPager.getCurrentItem();
                switch (id) {
                    case R.id.home:
                        currentPosition = 0;
                        break;
                    case R.id.walk:
                        currentPosition = 1;
                        break;
                    case R.id.sleep:
                        currentPosition = 2;
                        break;
                    case R.id.profile:
                        currentPosition = 3;
                        break;
                    default:
                        currentPosition = 0;
                }

                // The new page is resumed first, then the old one paused; tapping the current tab
                // again makes both indexes equal, so that page is resumed and then at once paused.
                viewPager.setCurrentItem(currentPosition);
                // Any exception, such as a ClassCastException for a page that is not a
                // FragmentLifecycle, is swallowed so the pause call below still runs.
                try {
                    ((FragmentLifecycle) adapter.getItem(currentPosition)).onResumeFragment();
                } catch (Exception e) {
                }
                try {
                    ((FragmentLifecycle) adapter.getItem(previousPosition)).onPauseFragment();
                } catch (Exception e) {
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar in step when the user swipes between pages instead of tapping
                // a tab.
                bubbleTabBar.setSelected(position, false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mediaController = findViewById(R.id.mediaController);
        // The intent's extras are passed as root hints; connect is asynchronous and finishes in
        // mMediaBrowserCompatConnectionCallback.
        mMediaBrowserCompat = new MediaBrowserCompat(this,
                new ComponentName(this, BackgroundAudioService.class),
                mMediaBrowserCompatConnectionCallback,
                getIntent().getExtras());
        mMediaBrowserCompat.connect();

        equalizer_view = findViewById(R.id.equalizer_view);

        tvPlayingTitle = findViewById(R.id.tvPlayingTitle);
        tvPlayingSong = findViewById(R.id.tvPlayingSong);

        btnPlay = findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides from mCurrentState and updates it at once rather than waiting for
                // onPlaybackStateChanged, so the icon flips immediately.
                if(mCurrentState == STATE_PAUSED) {
                    mMediaPlaybackController.play();
                    btnPlay.setBackgroundResource(R.drawable.ic_pause_circle_regular2);
                    mCurrentState = STATE_PLAYING;
                } else {
                    mMediaPlaybackController.pause();
                    btnPlay.setBackgroundResource(R.drawable.ic_play_circle_regular2);
                    mCurrentState = STATE_PAUSED;
                }
            }
        });

        btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 2 is the sleep page, and the cast holds only while the adapter keeps a
                // SleepFragment there; the current melody is handed to that page's item-click
                // handler.
                SleepFragment sleepFragment = ((SleepFragment)adapter.getItem(2));
                sleepFragment.onClickMelodyItem(melodyItem);
            }
        });

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ChatActivity.class);
                startActivity(intent);
            }
        });

        // Only the day and hour change; minutes and seconds stay as they are now, so at 14:37:12
        // the first alarm falls at 09:37:12 the next day.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 9);

        long tomorrowAt9am = calendar.getTimeInMillis(); // tomorrow during the 9 o'clock hour

        Intent intent = new Intent(this, NotificationReceiver.class);
        intent.putExtra("notification_type", 2);
        // Request code 4 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every launch,
        // and setRepeating replaces an alarm already set for it, so repeated launches reschedule
        // one alarm instead of adding more. The extra notification_type 2 travels to the receiver
        // with each firing.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at the wall-clock time; INTERVAL_DAY repeats it every 24
        // hours.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, tomorrowAt9am, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pauses only when mCurrentState says playing, then ends the browser connection and asks
        // the service to stop.
        if (mCurrentState == STATE_PLAYING) {
            mMediaPlaybackController.pause();
            mCurrentState = STATE_PAUSED;
        }
        mMediaBrowserCompat.disconnect();
        stopService(new Intent(getApplicationContext(), BackgroundAudioService.class));
    }

    /**
     * Toggles playback for the given melody, keyed on its isSelected flag. An unselected melody is
     * looked up by filename among raw resources and played, and the player bar is shown 58 dp
     * above the bottom with a 300 ms fade-in while the floating button is hidden. A selected one
     * pauses, hides the bar with a 300 ms fade-out, drops its margin to 1 dp and shows the
     * floating button again. getIdentifier returns 0 for an unknown filename.
     */
    public void playMusic(MelodyItem melodyItem) {
        this.melodyItem = melodyItem;
        if(!melodyItem.getIsSelected()) {
            int melodyId = getApplicationContext().getResources().getIdentifier(melodyItem.getFilename(), "raw", getApplicationContext().getPackageName());
            mMediaPlaybackController.playFromMediaId(String.valueOf(melodyId), null);
            mMediaPlaybackController.play();
            // State and icon are set here without waiting for the service callback.
            mCurrentState = STATE_PLAYING;
            btnPlay.setBackgroundResource(R.drawable.ic_pause_circle_regular2);

            equalizer_view.animateBars();
            tvPlayingTitle.setText(melodyItem.getTitle());
            tvPlayingSong.setText(melodyItem.getDescription());

            mediaController.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mediaController.getLayoutParams();
            params.bottomMargin = Utils.dpToPx(58, this);
            mediaController.setLayoutParams(params);

            Animation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setInterpolator(new DecelerateInterpolator());
            fadeIn.setDuration(300);
            mediaController.setAnimation(fadeIn);

            fab.setVisibility(View.INVISIBLE);
        } else {
            mMediaPlaybackController.pause();
            mCurrentState = STATE_PAUSED;
            equalizer_view.stopBars();

            mediaController.setVisibility(View.INVISIBLE);
            btnPlay.setBackgroundResource(R.drawable.ic_play_circle_regular2);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mediaController.getLayoutParams();
            params.bottomMargin = Utils.dpToPx(1, this);
            mediaController.setLayoutParams(params);

            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setInterpolator(new AccelerateInterpolator());
            fadeOut.setDuration(300);
            mediaController.setAnimation(fadeOut);

            fab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Changes the locale on this activity's Resources object; views already inflated keep their
     * text, which is why onCreate calls this before setContentView.
     */
    public void setLocale(String lang) {
        myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    public void reload() {

    }

    /**
     * Request code 1 is the one onRequestPermissionsResult checks.
     */
    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"},
                1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result, fine location, decides whether the toast appears; the coarse
        // location result is not looked at.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //check what request we're responding to
        if (requestCode == 1) {
            //if request is cancelled, the result arrays are empty
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //permission was granted
            } else {
                //permission denied
                Toast.makeText(this, "Without the location permission we will be unable to show the map properly "
                        , Toast.LENGTH_SHORT).show();
            }
            return;
        }
    }
}
