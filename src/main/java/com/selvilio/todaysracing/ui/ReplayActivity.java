/*
 * Plays one replay video whose URI string arrives in the launching intent's extras under
 * VIDEO_URI, using a VideoView with a standard MediaController anchored to it. Playback starts
 * only from the prepared callback, which also shows a long toast naming the provider taken from
 * the PROVIDER extra. Landscape is requested in onResume and released in onPause, so the lock
 * holds only while the activity is in the foreground.
 */
package com.selvilio.todaysracing.ui;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.adsanalytics.BaseActivity;

/**
* A basic activity that allows you to watch a replay.
*/
public class ReplayActivity extends BaseActivity{

   public final static String VIDEO_URI = "video_uri";
   public static final String PROVIDER = "provider";
   public static final String LOGIN_INTENT = "login";

   @Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);

       // The intent must carry extras. Both values are read once here and are captured by the
       // prepared listener below.
       final Bundle replayBundle = getIntent().getExtras();
       final Uri videoUri = Uri.parse(replayBundle.getString(VIDEO_URI));
       final String provider = replayBundle.getString(PROVIDER);

       if (videoUri == null) {
           throw new IllegalArgumentException("Video uri must be provided");
       }

       Log.d(ReplayActivity.class.getSimpleName(), videoUri.toString());

       setContentView(R.layout.replay_video);

       final VideoView videoView = findViewById(R.id.video);
       MediaController mediaController = new MediaController(this);
       mediaController.setAnchorView(videoView);
       videoView.setMediaController(mediaController);
       videoView.setVideoURI(videoUri);

       // setVideoURI starts loading asynchronously, so start() waits until the player reports that
       // it is prepared.
       videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
           @Override
           public void onPrepared(MediaPlayer mp) {
                Toast videoToast = Toast.makeText(ReplayActivity.this, getString(R.string.message_video_provided_by, provider), Toast.LENGTH_LONG);
                videoToast.show();
                mp.start();
           }
       });
   }

    @Override
    public void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the landscape request so the system chooses the orientation again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
    *
    * @return - Google Analytics screen name.
    */
    @Override
    public String getScreenName() {
        return "Replay";
    }

}
