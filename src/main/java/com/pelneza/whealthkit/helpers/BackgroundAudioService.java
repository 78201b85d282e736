/*
 * Runs sleep melodies behind a media session, which onCreate activates and publishes through the
 * session token. Controllers send their commands to the callback, which owns the single
 * MediaPlayer. playFromMediaId only prepares a melody, so play has to follow it. Play and pause
 * publish the new playback state only when they act on a player. Browsing returns a root for every
 * client but no items, and onDestroy releases the player and then the session.
 */
package com.pelneza.whealthkit.helpers;

import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one sleep melody at a time through a media session. playFromMediaId takes a raw resource
 * id as text and prepares that melody to loop; play and pause act on it, and each change is
 * published as the session's playback state.
 */
public class BackgroundAudioService extends MediaBrowserServiceCompat {
    private MediaSessionCompat mediaSession;
    /**
     * Null until a raw melody has been prepared, and again after it is released.
     */
    private MediaPlayer mediaPlayer;

    private final MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // The previous melody is released first, so at most one player exists. A bad id
            // therefore leaves nothing playing.
            releasePlayer();
            try {
                int id = Integer.parseInt(mediaId);
                // Unknown ids throw NotFoundException. The type check makes ids of layouts,
                // strings and other non-raw resources play nothing.
                if (getResources().getResourceTypeName(id).equals("raw")) {
                    // MediaPlayer.create returns null when preparing fails, which leaves the
                    // player null.
                    mediaPlayer = MediaPlayer.create(BackgroundAudioService.this, id);
                }
            } catch (Resources.NotFoundException e) {
                // an id that names no raw resource plays nothing
            }
            // Loops until it is paused or replaced by another melody.
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(true);
            }
        }

        @Override
        public void onPlay() {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                // With no player prepared, play does nothing and the session's state stays as it
                // was.
                setState(PlaybackStateCompat.STATE_PLAYING);
            }
        }

        @Override
        public void onPause() {
            // The isPlaying check keeps a pause on a player that is not running from publishing a
            // paused state.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                setState(PlaybackStateCompat.STATE_PAUSED);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mediaSession = new MediaSessionCompat(this, "BackgroundAudioService");
        mediaSession.setCallback(callback);
        mediaSession.setActive(true);
        setSessionToken(mediaSession.getSessionToken());
    }

    private void setState(int state) {
        // The same three actions are advertised with every state change. The position is unknown
        // and the speed is 1.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID)
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f)
                .build());
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        // The player is freed before the session it reports through.
        mediaSession.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets this root, and onLoadChildren answers any parent id with an empty
        // list.
        return new BrowserRoot("empty_root", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(new ArrayList<MediaBrowserCompat.MediaItem>());
    }
}
