/*
 * Plays one local audio file through a MediaPlayer and reports outcomes to a MFPlayingCallBack,
 * with code 0 when playback ends and -1 on any failure. The constructor stores the path and the
 * callback. startPlay builds a fresh player on every call. The completion listener or stopPlay
 * later releases that player and nulls mPlayer. The isPlaying flag is shared by all three paths:
 * stopPlay and the finally block in startPlay check it to decide whether a player still has to be
 * released.
 */
package com.dorvafen.xsanguo.voice;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 说明: 文件播放器，用于播放本地语音文件
 *
 */
public class MFVoicePlayer {
    /**
     * Non-null only while a started playback is active; every other exit path (completion, stop,
     * missing file, exception) releases the player and sets this back to null.
     */
    private MediaPlayer mPlayer = null;
    public String voiceFilePath = "";
    private boolean isPlaying = false;
    private MFPlayingCallBack callback;

    public MFVoicePlayer(String voiceFilePath, MFPlayingCallBack callback) {
        this.callback = callback;
        isPlaying = false;
        // A null or empty path is reported at once, but construction still goes on and stores the
        // path, so a later startPlay reports -1 again.
        if (voiceFilePath == null || voiceFilePath.length() < 1) {
            Log.e("voice", "MFMediaVoice.starPlayVoice path is null.....");
            if (this.callback != null) {
                this.callback.callBack(-1, voiceFilePath, " path is null");
            }
        }
        this.voiceFilePath = voiceFilePath;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Each call releases the previous MediaPlayer and creates a new one. It reads the file through
     * its descriptor, prepares synchronously, then starts. Any caught exception reports code -1,
     * leaves isPlaying false and releases the new player.
     */
    public void startPlay() {
        // Releasing before reassigning keeps at most one player per instance, so calling startPlay
        // again during playback drops the current sound and starts over.
        if (mPlayer != null) {
            mPlayer.release();
            isPlaying = false;
        }
        mPlayer = new MediaPlayer();
        try {
            File f = new File(voiceFilePath);
            if (!f.exists()) {
                Log.e("voice", "MFMediaVoice.starPlayVoice voice file is where ? ");
                if (this.callback != null) {
                    this.callback.callBack(-1, voiceFilePath, " file is null");
                }
                // Returning inside try still runs the finally block, which releases the player
                // just created because isPlaying is still false.
                return;
            }
            mPlayer.setVolume(1, 1);
            FileInputStream fIn = new FileInputStream(f);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // MediaPlayer keeps its own hold on the file once setDataSource returns, so the stream
            // is closed straight away in the inner finally.
            try {
                mPlayer.setDataSource(fIn.getFD());
            } finally {
                fIn.close();
            }
            //播放结束回调
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    //播放结束，通知上层调用者
                    Log.e("voice", "播放完成.........");
                    // After a natural end the listener releases the player it was handed and nulls
                    // the field, so a later stopPlay finds nothing to stop.
                    isPlaying = false;
                    mediaPlayer.release();
                    mPlayer = null;
                    if (callback != null) {
                        callback.callBack(0, voiceFilePath, "play finish");
                    }
                }
            });
            // prepare() blocks the calling thread until the file is ready, and start runs only if
            // it succeeds.
            mPlayer.prepare();
            mPlayer.start();
            // The flag is set last so that an exception from any earlier step leaves it false and
            // the finally block frees the player.
            isPlaying = true;

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            if (callback != null) {
                // All four catch blocks report code -1 with the same message text as a normal
                // finish, so callers have to tell the two apart by the code.
                callback.callBack(-1, voiceFilePath, "play finish");
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.callBack(-1, voiceFilePath, "play finish");
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.callBack(-1, voiceFilePath, "play finish");
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.callBack(-1, voiceFilePath, "play finish");
            }
        } finally {
            if (!isPlaying && mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
        }
    }

    public void stopPlay() {
        // Does nothing unless playback is running; stop is called before release, and the field is
        // nulled so a repeated call is a no-op.
        if (mPlayer != null && isPlaying) {
            isPlaying = false;
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }
}
