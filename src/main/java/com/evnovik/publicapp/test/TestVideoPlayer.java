/*
 * Test screen that plays a remote video through a local StreamProxy. onCreate creates the buffer
 * directory, attaches a MediaController to the VideoView and starts the proxy. It then hops to a
 * background handler and back to the main handler to schedule playback and the controller one
 * second later. Playback uses a localhost URL that carries the proxy's port and the remote URL as
 * its path.
 */
package com.evnovik.publicapp.test;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.MediaController;
import android.widget.VideoView;

import com.evnovik.publicapp.R;
import com.evnovik.publicapp.XmApplication;
import com.evnovik.publicapp.custom.utils.AsynchronousHandler;
import com.evnovik.publicapp.proxy.StreamProxy;

import java.io.File;

/**
 * 玩转Android Mediaplayer之视频预加载
 *
 */
public class TestVideoPlayer extends Activity{
	private static final String TAG = "testVideoPlayer";
	
	private MediaController mediaController;
	private VideoView mVideoView;
	private String proxyUrl = "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4";
	private long startTimeMills;
	private StreamProxy proxy;
	
	private String oriVideoUrl;
	
	
	private Handler delayToStartPlay = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			startTimeMills = System.currentTimeMillis();
            // The VideoView is given the proxy address instead of the remote URL, so the stream is
            // served through the proxy.
            mVideoView.setVideoURI(getStreamProxyUri(proxyUrl));
            mVideoView.start();
		}
		
	};
	
	private Handler showController = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A timeout of 0 keeps the controller visible until hide is called.
			mediaController.show(0);
		}
	};
	
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.test_video_layout);
        setTitle("玩转 Android MediaPlayer之视频预加载---sampleuser");
        
        // create dir if needed
        new File(C.getBufferDir()).mkdirs();
        
        mediaController = new MediaController(this);
        
        mVideoView = findViewById(R.id.surface_view);
        mVideoView.setMediaController(mediaController);

        StreamProxy streamProxy = new StreamProxy();
        streamProxy.init();   				// initialize server socket
        streamProxy.start();				// start listener thread

        // Both handlers were created with the activity on the main thread, so the delayed messages
        // start playback and show the controller about one second after the proxy's listener
        // thread was started.
        AsynchronousHandler.handlerUserThread().post(new Runnable() {
			
			@Override
			public void run() {
				XmApplication.getMainHandler().post(new Runnable() {
					
					@Override
					public void run() {
						delayToStartPlay.sendEmptyMessageDelayed(0, 1000);
						showController.sendEmptyMessageDelayed(0, 1000);
					}
				});
			}
		});
        
    }

	@Override
	public void onStop() {
		super.onStop();
		finish();
		// Ends the whole process when the screen stops, which also ends the proxy's listener
		// thread.
		System.exit(0);
	}
	
	public Uri getStreamProxyUri(String urlVideo)
    {
        String videoUrl = String.format("http://127.0.0.1:%d/%s",
                StreamProxy.getPort(), urlVideo);

        return Uri.parse(videoUrl);
    }
	
}
