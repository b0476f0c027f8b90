/*
 * Single callback reporting a finished or failed recording, with its path and length.
 */
package com.dorvafen.xsanguo.voice;

/**
 * Recording result: code 0 with the whole seconds recorded on stop, -1 (0 s) on error.
 */
public interface MFRecordingCallBack {
    void callBack(int code, String path, long seconds, String msg);
}
