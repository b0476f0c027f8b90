/*
 * Keeps one static voice folder under the activity's external cache directory and offers file
 * lookup and whole-file reading inside it. init must run first: it sets voiceDir, creates the
 * folder and deletes whatever files are left in it. Before init, or when no external cache is
 * available, getVoiceDir returns null.
 */
package com.dorvafen.xsanguo.voice;

import android.util.Log;

import com.dorvafen.xsanguo.XSanguoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 说明: 有关资源的读取工具
 *
 */
public class ResVoice {
    private static File voiceDir;

    private static void cleanVoiceDir() {
        // listFiles returns null when the path is not a readable directory; only direct entries
        // are deleted, and File.delete fails on a folder that is not empty.
        File[] list = voiceDir.listFiles();
        if (list == null) {
            Log.e("ResVoice", "cannot read dir: " + voiceDir.getAbsolutePath());
            return;
        }
        for (File f : list) {
            f.delete();
        }
    }

    public static File getVoiceDir() {
        return voiceDir;
    }

    /**
     * Returns null rather than a File for a missing name, so callers can test for absence
     * directly.
     */
    public static File getVoiceFile(String fname) {
        File f = new File(voiceDir, fname);
        if (!f.exists()) {
            return null;
        }
        return f;
    }

    public static void init() {

        voiceDir = XSanguoUtils.activity.getExternalCacheDir();
        if (voiceDir == null) {
            Log.e("ResVoice", "can't get cache dir");
            return;
        }
        voiceDir = new File(voiceDir, "voice");
        if (!voiceDir.exists()) {
            voiceDir.mkdirs();
        }
        cleanVoiceDir();
    }

    /**
     * Copies the whole file into memory one byte at a time; returns null when the file is missing
     * or a read fails.
     */
    public static byte[] read(File f) {
        if (!f.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            ByteArrayOutputStream s = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0) {
                s.write(b);
            }
            return s.toByteArray();
        } catch (IOException e) {
        } finally {
            // Errors on close are swallowed so they cannot replace the result already returned.
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }
}
