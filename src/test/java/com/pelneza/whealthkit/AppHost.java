/*
 * Prepares a Robolectric test so MainActivity runs against a BackgroundAudioService it can reach.
 * launchMain creates the service and registers its binder for the browser-service intent. It then
 * rewires the token of the service's session and builds MainActivity. The rewiring uses field to
 * read private fields anywhere up the class chain, and swaps the token's binder for a proxy that
 * turns controller calls into the session callback's onX calls. The static OPENED list is emptied
 * at the start of each launch.
 */
package com.pelneza.whealthkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Looper;
import android.os.Process;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.pelneza.whealthkit.helpers.BackgroundAudioService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Does the host's part that Robolectric leaves out, then starts MainActivity: hands
 * BackgroundAudioService's binder to MainActivity's MediaBrowserCompat, routes the controller's
 * transport controls to the service's session (the system's media session service does that on a
 * device) and gives every melody a length, noting what is opened.
 */
public class AppHost {
    /** The media the audio service opened, in order. */
    public static final List<DataSource> OPENED = new ArrayList<>();

    /**
     * The service is created and its binder registered before MainActivity is built, so a bind
     * from the activity's browser finds it. The final idle runs what the connection posts to the
     * main looper.
     */
    public static ActivityController<MainActivity> launchMain() {
        Application app = RuntimeEnvironment.getApplication();
        OPENED.clear();
        // Each opened source is recorded and reported as 60000 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            OPENED.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        ComponentName name = new ComponentName(app, BackgroundAudioService.class);
        Intent intent = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(name);
        BackgroundAudioService service = Robolectric.buildService(BackgroundAudioService.class, intent).create().get();
        // Makes a bindService call with this intent connect to the binder that the service's
        // onBind returns.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
        routeTransportControls(service);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    // The session's token carries the route to every controller made from it: each call such as
    // play(package) reaches the session's onPlay(package, pid, uid).
    private static void routeTransportControls(BackgroundAudioService service) {
        try {
            MediaSession session = (MediaSession) ((MediaSessionCompat) field(service, "mediaSession")).getMediaSession();
            Object callback = field(session, "mCbStub");
            Class<?> type = Class.forName("android.media.session.ISessionController");
            // In general a call x(a, b) becomes onX(a, pid, uid, b). The caller's pid and uid are
            // placed right after the first argument, and the rest follow in order.
            Object route = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                String target = "on" + Character.toUpperCase(method.getName().charAt(0)) + method.getName().substring(1);
                for (Method candidate : callback.getClass().getMethods()) {
                    if (candidate.getName().equals(target) && args != null && candidate.getParameterCount() == args.length + 2) {
                        Object[] forwarded = new Object[args.length + 2];
                        forwarded[0] = args[0];
                        forwarded[1] = Process.myPid();
                        forwarded[2] = Process.myUid();
                        System.arraycopy(args, 1, forwarded, 3, args.length - 1);
                        return candidate.invoke(callback, forwarded);
                    }
                }
                // Calls with no arguments, or with no callback method of the right name and
                // parameter count, get a default answer: false for a boolean result, null for void
                // or object results.
                return method.getReturnType() == boolean.class ? false : method.getReturnType().isPrimitive() && method.getReturnType() != void.class ? 0 : null;
            });
            Field binder = MediaSession.Token.class.getDeclaredField("mBinder");
            binder.setAccessible(true);
            // Overwriting the token's private binder is what makes controllers built from this
            // token reach the proxy.
            binder.set(session.getSessionToken(), route);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure fails the test at once.
            throw new AssertionError(e);
        }
    }

    /**
     * Searches the owner's class, then each superclass, for a declared field of that name and
     * returns the first match's value. The field is made accessible so private fields can be read.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the field.
        throw new NoSuchFieldException(name);
    }
}
