/*
 * Turns an incoming push broadcast into a status-bar notification. onReceive parses the JSON in
 * the "com.parse.Data" extra, takes its "alert" text, and passes it to displayNotification.
 * displayNotification builds an inbox-style notification whose lines are 35-character slices from
 * splitBy, and raises numMessages as the badge count. Tapping it opens HomeActivity on top of its
 * parent stack. Every post reuses notificationID, so each new message replaces the previous
 * notification instead of adding another.
 */
package br.com.zalranor.acarioca.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.HomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "CustomBroadcastReceiver";
    private NotificationManager mNotificationManager ;
    /**
     * Fixed ID given to notify, so each call overwrites the single notification this receiver
     * shows.
     */
    private int notificationID = 100 ;
    /**
     * Raised once per displayed message and shown as the notification number; it starts at 0 on
     * each new receiver instance.
     */
    private int numMessages = 0 ;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A missing extra or malformed JSON jumps to the catch blocks, so nothing is shown;
            // JSON without "alert" still posts a notification with empty text.
            JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));

            String message = "" ;
            if(json.has("alert")){
                message = json.getString("alert");
            }

            displayNotification(context, message);
        } catch(JSONException jsone) {
            Log.d(TAG, "JSONException: " + jsone.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e.getMessage());


        }
    }

    protected void displayNotification(Context context, String message) {

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(message)
                        .setTicker(message)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setAutoCancel(true);
        // Pre-increment, so the first message on a fresh instance shows 1.
        mBuilder.setNumber(++numMessages);




        NotificationCompat.InboxStyle inboxStyle =
                new NotificationCompat.InboxStyle();
        // Each slice becomes one expanded-view line. For example, a 40-character message gives
        // 40/35 = 1, so there are 2 slices: characters 0..35 and 35..40.
        String[] events = splitBy(message, 35);
        inboxStyle.setBigContentTitle(context.getString(R.string.app_name));

        for(int i=0; i < events.length; i++){
            inboxStyle.addLine(events[i]);
        }

        mBuilder.setStyle(inboxStyle);

        Intent resultIntent = new Intent(context, HomeActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes a matching PendingIntent that already
        // exists take this intent's extras rather than a new one being made.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // notificationID allows you to update the notification later on.
        mNotificationManager.notify(notificationID, mBuilder.build());

    }

    /**
     * Makes length/len + 1 slots and fills them with consecutive len-sized pieces, clamping the
     * last end to the string length. For a 70-character string with len 35, there are 3 slots:
     * 0..35, 35..70, then 70..70, which is an empty string. An empty input gives one empty slice.
     * len must be above zero or the division throws.
     */
    private String[] splitBy(String str,int len) {
        int chunk = str.length() / len;
        String[] strList = new String[chunk + 1];

        int start = 0;
        int end = len;
        for (int i = 0; i < strList.length; i++) {
            if(end > str.length()){
                end = str.length();
            }
            strList[i] = String.valueOf(str.subSequence(start, end));

            start = start + len;
            end = end + len;
        }

        return strList;
    }
}
