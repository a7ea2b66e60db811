/*
 * Turns a reminder alarm broadcast into a status-bar notification. The int extra "type" selects
 * one of four reminder messages by RemindersViewModel's type constants, and tapping the
 * notification opens MainActivity on top of its declared parent stack.
 */
package com.dalbefen.healthyhost;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.dalbefen.healthyhost.models.RemindersViewModel;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("HHALARM","new alarm");

        Bundle b = intent.getExtras();

        String message = "";
        // Defaults used when the intent carries no extras: type 0 and an empty message. An
        // unmatched type likewise leaves the message empty.
        int type = 0;
        if(b!=null){
            type = b.getInt("type");
            Log.i("HHALARM","type = " + type);
            switch (type){
                case RemindersViewModel.REMINDER_TYPE_WATER: {
                    message="Time to drink water";
                    break;
                }
                case RemindersViewModel.REMINDER_TYPE_FOOD: {
                    message="Time to log your food";
                    break;
                }
                case RemindersViewModel.REMINDER_TYPE_EXERCISE: {
                    message="Time to exercise";
                    break;
                }
                case RemindersViewModel.REMINDER_TYPE_SUPPLEMENTS: {
                    message="Time to take your supplements";
                    break;
                }
            }
        }
        Log.i("HHALARM",message);

        // App launcher icon is decoded as the large icon; the small icon comes from a separate
        // drawable.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.logo3x)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setLargeIcon(bm)
                        .setDefaults(Notification.DEFAULT_SOUND);

        Intent resultIntent = new Intent(context, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Builds a back stack from MainActivity's declared parents, so Back from the opened screen
        // goes up rather than straight out of the app.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT means every reminder reuses one PendingIntent,
        // updated in place.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = ( NotificationManager ) context.getSystemService( Context.NOTIFICATION_SERVICE );
        // The reminder type doubles as the notification id, so a new alarm of the same type
        // replaces the earlier notification while different types appear side by side.
        mNotificationManager.notify(type,mBuilder.build());
    }
}
