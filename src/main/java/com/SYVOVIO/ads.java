/*
 * Shows an interstitial-ad gate screen with the signed-in user's profile picture before the user
 * enters the main screen. onCreate requests an interstitial and at once calls showInterstitial; if
 * the ad is not loaded yet, a four-second countdown starts that relabels the close text and keeps
 * a progress dialog up until it ends. A Firebase listener on the user's node keeps the avatar and
 * UserDetails.Myfoto current. Tapping the close text either shows the ad, whose close callback
 * opens activity_00, or goes straight to activity_00. The countdown survives pause and resume
 * through gameIsInProgress and timerMilliseconds.
 */
package com.SYVOVIO;

import de.hdodenhof.circleimageview.CircleImageView;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

public class ads extends AppCompatActivity {

    /**
     * Points at the users list and is kept so onDestroy can detach fotoListener from the same
     * child path.
     */
    private Firebase referenceMain00;
    private ValueEventListener fotoListener;
    private CircleImageView circlePerfil;
    private Context thisContext = this;
    private TextView fechar;
    /**
     * Shown on every timer tick and dismissed only when the countdown finishes.
     */
    private ProgressDialog mprogressdialog;

    /**
     * Loaded once in onCreate and again by startGame when it is neither loading nor loaded.
     */
    private InterstitialAd mInterstitialAd;
    // The countdown timer.
    private CountDownTimer countDownTimer;
    // Is the countdown currently running?
    private boolean gameIsInProgress;
    // The amount of time left on the clock.
    private long timerMilliseconds;
    // Length of the countdown before the user may enter.
    private static final long GAME_LENGTH_MILLISECONDS = 4 * 1000 ;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads);

        Firebase.setAndroidContext(this);

        circlePerfil = (CircleImageView)findViewById(R.id.circleImageVieweNTRAR);
        fechar = (TextView)findViewById(R.id.textView145);
        mprogressdialog = new ProgressDialog(this);

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Called right after loadAd; if the ad has not finished loading by now, this starts the
        // countdown instead of showing it.
        showInterstitial();

        referenceMain00 = new Firebase(UserDetails.Firebase_URL + "/users");
        // The listener fires with the current value and again on each change; the returned
        // registration is what onDestroy removes.
        fotoListener = referenceMain00.child(UserDetails.username).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The literal "photo" is the placeholder written at registration for users without
                // a picture, so it is skipped rather than handed to Picasso as a URL.
                String imageUrl = dataSnapshot.child("Photo").getValue().toString();
                UserDetails.Myfoto = imageUrl;

                if(!imageUrl.equals("photo")){
                    Picasso.get()
                            .load(imageUrl)
                            .fit()
                            .centerInside()
                            .into(circlePerfil);
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {}
        });

        fechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the ad is shown, navigation to activity_00 is left to onAdClosed; otherwise
                // this opens it directly.
                if (mInterstitialAd.isLoaded())  {
                    mInterstitialAd.show();
                    finish();
                } else {
                    finish();
                    startActivity(new Intent(ads.this,activity_00.class));
                }
            }
        });

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {}

            @Override
            public void onAdOpened() {}

            @Override
            public void onAdLeftApplication() {}

            @Override
            public void onAdClosed() {
                // Opens the main screen once the user dismisses the ad, whether it was shown from
                // showInterstitial or from the close text.
                startActivity(new Intent(ads.this,activity_00.class));
            }

            @Override
            public void onAdClicked() {}
    });
    }

    /**
     * Cancels any earlier timer so only one countdown drives the label; the new one ticks every 50
     * ms.
     */
    private void createTimer(long milliseconds) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new CountDownTimer(milliseconds, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerMilliseconds = millisUntilFinished;
                // Whole seconds are rounded up: with 3420 ms left it shows 3420/1000+1 = 4, and
                // with 950 ms left it shows 0+1 = 1.
                fechar.setText("INICIANDO EM: "+((millisUntilFinished / 1000)+1));
                // Called on each tick, so the dialog stays visible for the whole countdown until
                // onFinish dismisses it.
                mprogressdialog.setMessage("Aguarde, carregando...");
                mprogressdialog.show();
            }

            @Override
            public void onFinish() {
                // Clearing the flag stops onResume from restarting a countdown that already ended.
                gameIsInProgress = false;
                fechar.setText("ENTRAR");
                mprogressdialog.dismiss();
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause cancels the timer, so this restarts it from the time left at the last tick.
        if (gameIsInProgress) {
            resumeGame(timerMilliseconds);
        }
    }

    @Override
    public void onPause() {
        countDownTimer.cancel();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Detaches through the same child path so the listener no longer updates views of a
        // destroyed activity.
        referenceMain00.child(UserDetails.username).removeEventListener(fotoListener);
        super.onDestroy();
    }

    private void showInterstitial() {
        // Show the ad if it's ready. Otherwise start the countdown.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            startGame();
        }
    }

    private void startGame() {
        // Request a new ad if one isn't already loaded, and kick off the timer.
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }

        // Always starts from the fixed 4000 ms length.
        resumeGame(GAME_LENGTH_MILLISECONDS);
    }

    private void resumeGame(long milliseconds) {
        // Create a new timer for the correct length and start it.
        gameIsInProgress = true;
        // Stored before the first tick so a pause right away still resumes with the full length.
        timerMilliseconds = milliseconds;
        createTimer(milliseconds);
        countDownTimer.start();
    }

}
