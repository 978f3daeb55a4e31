/*
 * Builds the ongoing playback notification from PlaylistManager's current song and the player
 * binder's play state. It posts or cancels that notification under ServiceUtils.NOTIFICATION_ID,
 * depending on a static visibility flag and on whether the player service is bound. The play queue
 * dialog is kept in a static field so that later calls can check whether it is showing or dismiss
 * it.
 */
package com.mirazo.music.app.floatwindow;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;

import com.bravovio.BaseApplication;
import com.bravovio.util.ServiceUtils;
import com.mirazo.music.R;
import com.mirazo.music.app.main.MainActivity;
import com.mirazo.music.db.entity.SongDetail;
import com.mirazo.music.player.service.PlayerService;
import com.mirazo.music.player.service.PlayerServiceHelper;
import com.mirazo.music.player2.PlaylistManager;

import java.util.List;

/**
 * The playback notification, whose buttons send PlayerService's extra_action codes (7 previous
 * song, 3 pause, 5 resume, 8 next song) and whose tap opens the large player; and the play queue
 * list that the large player shows.
 */
public class NotificationHelper {
    private static boolean notificationVisible = true;
    private static AlertDialog playlistDialog;

    /** The current song with previous, play or pause, and next. */
    public static Notification build(Context context) {
        SongDetail song = PlaylistManager.getCurrentSong();
        PlayerService.PlayerBinder binder = PlayerServiceHelper.getBinder();
        // Only play state 2 counts as playing. A missing binder or any other state shows the play
        // button, which sends 5.
        boolean playing = binder != null && binder.getPlayState() == 2;
        // NEW_TASK lets the intent start an activity from a non-activity context, and SINGLE_TOP
        // hands it to a MainActivity already on top instead of stacking another.
        Intent open = new Intent(context, MainActivity.class).putExtra("EXTRA_SHOW_BIG_SCREEB", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Without a current song, the title falls back to the app name and the content text is
        // left empty.
        return new NotificationCompat.Builder(context, ServiceUtils.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_large_controller_play)
                .setContentTitle(song != null ? song.name : context.getString(R.string.app_name))
                .setContentText(song != null ? song.singerName : null)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(R.drawable.ic_previous, context.getString(R.string.notification_previous), action(context, 7))
                .addAction(playing ? R.drawable.ic_large_controller_pause : R.drawable.ic_large_controller_play,
                        context.getString(playing ? R.string.notification_pause : R.string.notification_play),
                        action(context, playing ? 3 : 5))
                .addAction(R.drawable.ic_next, context.getString(R.string.notification_next), action(context, 8))
                .setOngoing(true)
                .build();
    }

    private static PendingIntent action(Context context, int code) {
        Intent intent = new Intent(context, PlayerService.class).putExtra("extra_action", code);
        // Using the action code as the request code keeps previous, play or pause, and next as
        // separate PendingIntents. With one shared request code, FLAG_UPDATE_CURRENT would
        // overwrite the extras, and every button would send the last code.
        return PendingIntent.getService(context, code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void setNotificationVisible(boolean visible) {
        notificationVisible = visible;
        // The flag is stored first so that this refresh already posts or cancels according to it.
        refreshNotification();
    }

    /** Posts the notification again for the current song and state, or takes it away. */
    public static void refreshNotification() {
        Context context = BaseApplication.getInstance();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting needs both the flag and a bound service; otherwise the notification is
        // cancelled, which does nothing when none is up.
        if (notificationVisible && PlayerServiceHelper.isBound()) {
            manager.notify(ServiceUtils.NOTIFICATION_ID, build(context));
        } else {
            manager.cancel(ServiceUtils.NOTIFICATION_ID);
        }
    }

    /** The play queue, the current song checked; a tapped song plays. */
    public static void showPlaylist(Activity activity) {
        List<SongDetail> songs = PlaylistManager.getPlaylist();
        // The dialog rows follow the queue's order, so a tapped row's index is the song's position
        // in the queue.
        String[] names = new String[songs.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = songs.get(i).name;
        }
        playlistDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.playing_list)
                .setSingleChoiceItems(names, PlaylistManager.getCurrentIndex(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PlaylistManager.playAt(which);
                    }
                })
                .show();
    }

    public static boolean isPlaylistShowing() {
        return playlistDialog != null && playlistDialog.isShowing();
    }

    public static void hidePlaylist() {
        // Precondition: showPlaylist has run before, since playlistDialog is null until then;
        // isPlaylistShowing checks this first.
        playlistDialog.dismiss();
    }
}
