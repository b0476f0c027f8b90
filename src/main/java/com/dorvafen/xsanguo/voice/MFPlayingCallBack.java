/*
 * Single callback reporting how playback of the file at path ended.
 */
package com.dorvafen.xsanguo.voice;

/**
 * Playback result: code 0 when playback finished, -1 on error.
 */
public interface MFPlayingCallBack {
    void callBack(int code, String path, String msg);
}
