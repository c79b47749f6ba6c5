/*
 * Plays a lecture's video file and keeps the lecture's progress record up to date. createView
 * builds the player and listeners, bind loads the file, and release stops playback and the timer.
 * createView must run first because it creates the view and handler the others use. When the video
 * is prepared it seeks to the saved position, and once frames start rendering a task saves
 * progress every ten seconds until release.
 */
package app.tutor;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.gallatec.qualera.R;

import app.subscription.LectureEntry;

import java.io.File;

public class VideoMaterialViewer extends ViewPanel {

    LectureEntry material;
    VideoView videoView;
    MediaController controller;
    Handler handler;
    Runnable progressTask;

    public VideoMaterialViewer(LectureHost host){
        super(host);

    }

    private void saveProgressAuto(){
        saveProgress(false);
    }
    /**
     * Skips saving while paused unless called from completion. Example: 59,400 ms into a 60,000 ms
     * video gives 100*59400/60000 = 99, which is raised to 100, so the saved position resets to 0
     * and the next viewing starts over.
     */
    private void saveProgress(boolean captureDone){
        //check if video is still playing
        if(!videoView.isPlaying()&&!captureDone)
            return;
        int elapsed = videoView.getCurrentPosition();
        int percentComplete = 100*elapsed/videoView.getDuration();
        percentComplete=percentComplete>=99?100:percentComplete;
        ProgressData progress = host.getLectureController().getCurrentProgress();
        progress.videoTime=percentComplete==100?0:elapsed/1000.0F;
        host.setLectureProgress(percentComplete);
        // Adds ten seconds of watch time per save, matching the timer period, though saves
        // triggered by seek completion add it too.
        progress.watchTime += 10;
        host.getLectureController().setProgress(progress);
    }

    @Override
    public View createView() {

        Context context= host.getContext();
        View ret = LayoutInflater.from(context).inflate(R.layout.lecture_video_material_viewer, null);
        videoView = (VideoView)ret.findViewById(R.id.videoView);

        controller = new MediaController(context);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {

                controller.setAnchorView(videoView);
                controller.setMediaPlayer(videoView);
                controller.show(3000);

                ProgressData progress = host.getLectureController().getCurrentProgress();
                // Restores the saved position, stored in seconds as a float, converted to
                // milliseconds.
                videoView.seekTo((int)(progress.videoTime*1000));

                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mediaPlayer) {
                        saveProgressAuto();
                    }
                });

                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        switch (what){
                            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:{
                                // Starts the save timer only once rendering begins; handler is
                                // already set in createView before the video can be prepared.
                                handler.postDelayed(progressTask, 10 * 1000);
                                return true;
                            }
                        }
                        return false;
                    }
                });

                return;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Forces a final save on completion even though the player is no longer playing.
                saveProgress(true);
            }
        });

        handler = new Handler(host.getActivity().getMainLooper());
        progressTask= new Runnable() {
            @Override
            public void run() {
                saveProgressAuto();
                // Reschedules itself, so saving repeats every ten seconds until release removes
                // it.
                handler.postDelayed(progressTask, 10*1000);
            }
        };
        return ret;
    }

    @Override
    public void release() {
        if(videoView!=null)
             videoView.stopPlayback();
        handler.removeCallbacks(progressTask);
    }

    @Override
    public void bind(LectureEntry material) {
        this.material=material;
        File f = this.material.getFile();
        videoView.setVideoPath(f.getAbsolutePath());
    }
}
