/*
 * Records microphone audio into an AMR-NB file at a given path and reports results to a
 * MFRecordingCallBack as a code, the path, a length in seconds and a message. The constructor
 * prepares the target file and configures a MediaRecorder. startRecording prepares and starts it,
 * and stopRecording stops it, releases it and reports the length. Each instance records at most
 * once: after a failure or a stop, mRecorder is null and both methods return false.
 */
package com.dorvafen.xsanguo.voice;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 说明: 录音
 *
 */
public class MFVoiceRecorder {
    /**
     * Static, so every instance records from the same source.
     */
    private static int audioSource = MediaRecorder.AudioSource.MIC;
    private MediaRecorder mRecorder = null;
    private String filePath = "";
    private boolean isRecording = false;
    private MFRecordingCallBack callback = null;
    /**
     * Taken in the constructor, not in startRecording, so the reported length also counts any
     * delay between construction and start.
     */
    private long stime;
    /**
     * Set only on a successful stopRecording, to the flag passed there; otherwise it stays false.
     */
    public boolean needUpload = false;

    public MFVoiceRecorder(String filePath, MFRecordingCallBack callback) {
        this.callback = callback;
        if (filePath == null || filePath.length() < 1) {
            Log.e("voice", "MFMediaVoice.startRecording path is null.....");
            if (this.callback != null) {
                this.callback.callBack(-1, filePath, 0, "path is null...");
            }
            // Leaving mRecorder null makes a later startRecording return false without sending a
            // second callback.
            return;
        }
        File f = new File(filePath);
        // An old file at the path is removed so the recording starts fresh; otherwise the folders
        // before the last '/' are created, e.g. "/a/b/c.amr" creates "/a/b".
        if (f.exists()) {
            f.delete();
        } else {
            int lastSlash = filePath.lastIndexOf("/");
            if (lastSlash != -1) {
                String folderPath = filePath.substring(0, lastSlash);
                File folder = new File(folderPath);
                folder.mkdirs();
            }
        }
        this.filePath = filePath;

        mRecorder = new MediaRecorder();
        // MediaRecorder needs the source set before the output format, and the format set before
        // the output file and the encoder; any other order throws IllegalStateException.
        mRecorder.setAudioSource(audioSource);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mRecorder.setOutputFile(this.filePath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        stime = System.currentTimeMillis();
        isRecording = false;
    }

    public boolean isRecording() {
        return this.isRecording;
    }

    public boolean startRecording() {
        if (mRecorder == null) {
            return false;
        }
        try {
            // If prepare or start fails, the recorder is released and nulled and -1 is reported,
            // so this instance cannot try again.
            mRecorder.prepare();
            mRecorder.start();
            this.isRecording = true;
            return true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
            if (this.callback != null)
                this.callback.callBack(-1, this.filePath, 0, "path is null...");
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
            if (this.callback != null)
                this.callback.callBack(-1, this.filePath, 0, "path is null...");
            return false;
        }
    }


    /**
     * Acts only while recording. The length is truncated to whole seconds, e.g. 2999 ms gives 1.
     * The recorder is released and nulled, so this instance cannot record again and later calls
     * return false. When stop() throws (nothing recorded yet), the recorder is released all the same
     * and -1 is reported.
     */
    public boolean stopRecording(boolean needUpload) {
        Log.e("voice", "stopRecording...." + "_needUpload=" + needUpload + ",mRecorder=" + mRecorder + ",isRecording=" + this.isRecording);
        if (mRecorder != null && this.isRecording) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
                mRecorder.release();
                mRecorder = null;
                this.isRecording = false;
                if (callback != null)
                    callback.callBack(-1, this.filePath, 0, "stop failed");
                return false;
            }
            mRecorder.release();
            this.isRecording = false;
            this.needUpload = needUpload;
            long durTime = System.currentTimeMillis() - stime;
            if (callback != null) {
                callback.callBack(0, this.filePath, durTime / 1000, "stop success");
            }
            // The field is nulled only after the callback runs; isRecording is already false by
            // then.
            mRecorder = null;
            return true;
        }
        return false;
    }
}
