/*
 * Runs a one-time check for the signed-in user's pending chat alerts and turns each alert into a
 * system notification. onCreate prepares one background thread and a Firebase reference to the
 * users node. onStartCommand starts that thread at most once per service instance. The thread
 * calls loader2, which queues a Volley GET for the user's AlertaChat node as JSON, and then stops
 * the service. Each key in the response becomes a notification through Alerta and is then deleted
 * from Firebase.
 */
package com.SYVOVIO;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.firebase.client.Firebase;

import java.util.Iterator;

import org.json.JSONObject;

public class AlertaURImensage extends Service {

    public static final String PARAM_IN_MSG = "imsg";
    /**
     * Guards backgroundThread, because a Thread can be started only once and a second start call
     * would throw IllegalThreadStateException.
     */
    private boolean isRunning;
    private Context context;
    private Thread backgroundThread;

    private static final String TAG = "com.SYVOVIO";
    /**
     * Notification id counter, increased once per alert shown by this service instance.
     */
    private int msgnumber = 0;

    Firebase referenceMain;

    // Runs the chat alert check once in the background, then stops the service
    private Runnable myTask = new Runnable() {
        public void run() {
            loader2();

            // stopSelf runs as soon as loader2 returns, and at that point the request has only
            // been queued. The response arrives later through the Volley listener.
            stopSelf();

        }
    };

    @Override
    public void onCreate() {
        this.context = this;
        this.isRunning = false;
        this.backgroundThread = new Thread(myTask);

        // The Firebase client needs the Android context set before the reference below is created.
        Firebase.setAndroidContext(this);
        referenceMain = new Firebase(UserDetails.Firebase_URL + "/users");
    }

    @Override
    public void onDestroy() {
        this.isRunning = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!this.isRunning) {
            this.isRunning = true;
            backgroundThread.start();
        }

        // START_STICKY asks the system to recreate the service after it has been killed. The new
        // instance builds a fresh thread in onCreate.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    public void loader2() {
        /**
         *
         * CONSULTATION FIREBASE
         *
         * */

        System.out.println("anter reference ");

        final String results = "users";
        // %2B is the URL-encoded +, and the username keeps only letters and digits. For example,
        // "+1 234-56" gives .../users/%2B123456, and the next line adds /AlertaChat.json.
        String url1 = UserDetails.Firebase_URL + "/" + results + "/%2B" + UserDetails.username.replaceAll("[^a-zA-Z0-9]", "");
        String URLestoque = url1 + "/" + "AlertaChat" + ".json";
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                URLestoque, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // The Firebase REST API answers with the text null when the node is missing,
                    // so no alert is shown in that case. Otherwise each key is used as the
                    // notification name and its value as the message.
                    if (!response.equals("null")) {
                        String alert = response.toString();
                        JSONObject obj = new JSONObject(alert);
                        Iterator keys = obj.keys();
                        while (keys.hasNext()) {

                            String refdata = (keys.next().toString());
                            String message = obj.getString(refdata).toString();

                            Alerta(refdata, message);
                            // Deleting each alert after it is shown keeps the next run from
                            // showing it again.
                            referenceMain.child(UserDetails.username).child("AlertaChat").child(refdata).removeValue();
                        }


                    }

                } catch (Exception e) {
                    // A parse error stops the loop. Alerts handled before the error have already
                    // been shown and removed.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        RequestQueue rQueue = UserDetails.rQueue(this);
        rQueue.add(stringRequest);

    }


    public void Alerta(String nome, String mensagem) {
        // prepare intent which is triggered if the
// notification is selected

        Intent intent = new Intent(this, activity_00.class);
        // A tap on the notification opens activity_00. FLAG_ONE_SHOT lets this PendingIntent be
        // used only once.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

// build notification

        NotificationCompat.Builder n = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.smallico)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))

                .setContentTitle("Porta Medalhas: " + nome)
                .setContentText(":" + mensagem)
                .setAutoCancel(false).setSound(alarmSound)
                .setContentIntent(pIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // msgnumber++ gives each alert its own id (0, 1, 2 and so on), so the notifications stack
        // instead of replacing one another. A new service instance starts again at 0.
        notificationManager.notify(msgnumber++, n.build());
    }
}
