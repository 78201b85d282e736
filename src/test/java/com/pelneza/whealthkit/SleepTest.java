/*
 * Robolectric checks of the sleep tab's melody list, the player bar and the media session behind
 * them. Each test opens MainActivity through AppHost, switches to the sleep page and clicks melody
 * rows, then reads the state back through MediaControllerCompat, the views and today's row in
 * sleepRecordModel. AppHost.OPENED collects the data sources the player opened, so its last entry
 * names the melody playing. A main-looper idle after each click lets the session callbacks and
 * view changes land before any check.
 */
package com.pelneza.whealthkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelneza.whealthkit.adapters.TabbarAdapter;
import com.pelneza.whealthkit.helpers.BackgroundAudioService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SleepTest {
    /**
     * Set by openSleepTab or by the test itself; the helpers below find their views through it.
     */
    private MainActivity activity;

    private MainActivity openSleepTab() {
        activity = AppHost.launchMain().get();
        activity.findViewById(R.id.sleep).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private View sleepPage() {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The sleep page is item 2 of the pager's adapter; its fragment view holds the playlist
        // and tvTime.
        return ((TabbarAdapter) pager.getAdapter()).getItem(2).getView();
    }

    private View melodyRow(int position) {
        RecyclerView playlist = sleepPage().findViewById(R.id.playlist);
        return playlist.findViewHolderForAdapterPosition(position).itemView;
    }

    private void clickMelody(int position) {
        melodyRow(position).findViewById(R.id.imvIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int playbackState() {
        PlaybackStateCompat state = MediaControllerCompat.getMediaController(activity).getPlaybackState();
        // A missing state is reported as STATE_NONE so checks can compare ints; the last test
        // instead asserts the state is null.
        return state == null ? PlaybackStateCompat.STATE_NONE : state.getState();
    }

    private DataSource melody(int rawId) {
        // Builds the android.resource URI of a raw melody so it can be compared with the entries
        // of AppHost.OPENED.
        return DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + rawId);
    }

    @Test
    public void aMelodyPlaysShowsThePlayerBarAndCountsSleepUntilItIsClickedAgain() {
        openSleepTab();
        // Today's sleep total before any melody, the base for the growth checks below.
        int sleepBefore = activity.sleepRecordModel.getCurrentSleepsRecord().getSleepNum();

        clickMelody(0);
        assertEquals(melody(R.raw.melody1), AppHost.OPENED.get(AppHost.OPENED.size() - 1));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playbackState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mediaController).getVisibility());
        // While a melody plays, the player bar takes the place of the floating button.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fab).getVisibility());
        View playerBar = activity.findViewById(R.id.mediaController);
        assertEquals("Melody 1", ((TextView) playerBar.findViewById(R.id.tvPlayingTitle)).getText().toString());
        assertEquals("Rain on the window", ((TextView) playerBar.findViewById(R.id.tvPlayingSong)).getText().toString());
        assertEquals(View.VISIBLE, melodyRow(0).findViewById(R.id.equalizer_view).getVisibility());

        // the clock also moves while the animations run, so only the growth is certain
        int sleepAfterClick = activity.sleepRecordModel.getCurrentSleepsRecord().getSleepNum();
        assertTrue(sleepAfterClick > sleepBefore);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds of clock add at least three to the total, one for each second played.
        assertTrue(activity.sleepRecordModel.getCurrentSleepsRecord().getSleepNum() >= sleepAfterClick + 3);
        TextView tvTime = sleepPage().findViewById(R.id.tvTime);
        // tvTime shows two digits each for hours, minutes and seconds.
        assertTrue(tvTime.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));

        // A click on another row switches melody at once and takes the equalizer off row 0.
        clickMelody(1);
        assertEquals(melody(R.raw.melody2), AppHost.OPENED.get(AppHost.OPENED.size() - 1));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playbackState());
        assertEquals(View.GONE, melodyRow(0).findViewById(R.id.equalizer_view).getVisibility());

        // A second click on the playing row pauses it, and the sleep count then stays put over
        // five more seconds.
        clickMelody(1);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, playbackState());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.mediaController).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        int counted = activity.sleepRecordModel.getCurrentSleepsRecord().getSleepNum();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(counted, activity.sleepRecordModel.getCurrentSleepsRecord().getSleepNum());
    }

    @Test
    public void thePlayerBarPausesResumesAndCloses() {
        openSleepTab();
        clickMelody(2);

        // btnPlay toggles: pause on the first click, play again on the second.
        activity.findViewById(R.id.btnPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, playbackState());
        activity.findViewById(R.id.btnPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, playbackState());

        // Closing the bar pauses rather than stops playback, hides the bar and clears the row's
        // equalizer.
        activity.findViewById(R.id.btnClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, playbackState());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.mediaController).getVisibility());
        assertEquals(View.GONE, melodyRow(2).findViewById(R.id.equalizer_view).getVisibility());
    }

    @Test
    public void leavingTheAppPausesTheMelodyAndStopsTheService() {
        ActivityController<MainActivity> controller = AppHost.launchMain();
        activity = controller.get();
        activity.findViewById(R.id.sleep).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickMelody(0);
        // Taken before destroy, so the state can still be read through this controller once the
        // activity is gone.
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(activity);

        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, mediaController.getPlaybackState().getState());
        assertEquals(BackgroundAudioService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void nothingPlaysOnConnectNorForAnIdThatNamesNoMelody() {
        openSleepTab();
        // Connecting alone starts nothing: no playback state has been set yet.
        assertNull(MediaControllerCompat.getMediaController(activity).getPlaybackState());
        // Emptied so that only openings caused by the calls below would show.
        AppHost.OPENED.clear();

        // a melody whose file name names no raw resource is sent as "0"
        MediaControllerCompat.TransportControls controls = MediaControllerCompat.getMediaController(activity).getTransportControls();
        controls.playFromMediaId("0", null);
        // play() after the refused playFromMediaId has no melody to resume either.
        controls.play();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppHost.OPENED.isEmpty());
        assertNull(MediaControllerCompat.getMediaController(activity).getPlaybackState());
    }
}
