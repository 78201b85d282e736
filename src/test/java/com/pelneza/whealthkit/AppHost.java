package com.pelneza.whealthkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.media.MediaBrowserServiceCompat;
import org.robolectric.RuntimeEnvironment;

import com.pelneza.whealthkit.helpers.BackgroundAudioService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Does the host's part that Robolectric leaves out: hands BackgroundAudioService's binder to
 * MainActivity's MediaBrowserCompat and gives every melody a length, then starts MainActivity.
 */
public class AppHost {
    public static ActivityController<MainActivity> launchMain() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ComponentName name = new ComponentName(app, BackgroundAudioService.class);
        Intent intent = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(name);
        BackgroundAudioService service = Robolectric.buildService(BackgroundAudioService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
