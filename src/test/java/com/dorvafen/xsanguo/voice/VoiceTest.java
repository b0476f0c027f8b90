/*
 * Exercises the voice chat helpers under Robolectric's media shadows. The first test records into
 * the voice folder that ResVoice.init prepares, reads the file back through ResVoice, then plays
 * it with MFVoicePlayer. Both classes report through a listener whose code argument is 0 on
 * success and -1 on failure. The remaining tests cover a stop() that throws, an empty path, a
 * missing file, and the shared ThreadPoolManager, whose static singleton is reset so no later test
 * gets a stopped pool.
 */
package com.dorvafen.xsanguo.voice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;

import com.dorvafen.xsanguo.GameActivity;
import com.dorvafen.xsanguo.XSanguoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    @Test
    public void recordsIntoTheVoiceFolderAndPlaysItBack() throws Exception {
        // A running GameActivity is placed in the static XSanguoUtils.activity before
        // ResVoice.init is called.
        XSanguoUtils.activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        ResVoice.init();
        File old = new File(ResVoice.getVoiceDir(), "old.amr");
        Files.write(old.toPath(), new byte[]{1});
        ResVoice.init();
        // The second init removes the stale file the first init's folder held.
        assertFalse("init empties the voice folder", old.exists());

        List<String> results = new ArrayList<>();
        // The path includes a chat subfolder under the voice folder.
        String path = new File(ResVoice.getVoiceDir(), "chat/1.amr").getPath();
        MFVoiceRecorder recorder = new MFVoiceRecorder(path, (code, p, seconds, msg) -> results.add(code + " " + p));
        assertTrue(recorder.startRecording());
        assertTrue(recorder.isRecording());
        assertTrue(recorder.stopRecording(true));
        // Stopping with true reports exactly once, with code 0 and the recording's path.
        assertEquals(List.of("0 " + path), results);
        assertTrue(recorder.needUpload);
        // A stopped recorder cannot be started again.
        assertFalse("a stopped recorder is done", recorder.startRecording());

        // The MediaRecorder shadow writes nothing: put the recording's bytes where it was told to.
        byte[] voice = "#!AMR\n voice".getBytes(StandardCharsets.US_ASCII);
        Files.write(new File(path).toPath(), voice);
        // read returns the file's bytes unchanged, and getVoiceFile returns null when no such file
        // exists.
        assertArrayEquals(voice, ResVoice.read(ResVoice.getVoiceFile("chat/1.amr")));
        assertNull(ResVoice.getVoiceFile("none.amr"));

        results.clear();
        // Every source reports a 500 ms duration, so playback completes within the later idle.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        MFVoicePlayer player = new MFVoicePlayer(path, (code, p, msg) -> results.add(code + " " + p));
        player.startPlay();
        assertTrue(player.isPlaying());
        // The first MediaPlayer is captured before the second startPlay replaces it.
        MediaPlayer first = ReflectionHelpers.getField(player, "mPlayer");
        player.startPlay();
        assertEquals("playing again releases the first player", ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(player.isPlaying());
        // Running 600 ms passes the 500 ms duration; only one completion is reported, so the
        // released first player adds nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(List.of("0 " + path), results);
    }

    @Test
    public void aRecordingThatCannotStopIsReleasedAndReported() {
        List<String> results = new ArrayList<>();
        // This test neither sets the activity nor calls ResVoice.init; the path sits under the
        // app's files folder.
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "voice/2.amr").getPath();
        MFVoiceRecorder recorder = new MFVoiceRecorder(path, (code, p, seconds, msg) -> results.add(code + " " + msg));
        assertTrue(recorder.startRecording());
        // A device's recorder throws from stop() when it was stopped before any audio came in.
        MediaRecorder tooShort = new MediaRecorder() {
            @Override
            public void stop() {
                throw new RuntimeException("stop failed");
            }
        };
        // Swapped in after start, so stopRecording meets the failing stop().
        ReflectionHelpers.setField(recorder, "mRecorder", tooShort);
        assertFalse(recorder.stopRecording(true));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(tooShort).getState());
        assertFalse(recorder.isRecording());
        // The failure is reported once, with code -1 and the exception's message.
        assertEquals(List.of("-1 stop failed"), results);
    }

    @Test
    public void emptyPathsAndMissingFilesAreReportedOnce() {
        List<String> results = new ArrayList<>();
        MFVoiceRecorder recorder = new MFVoiceRecorder("", (code, p, seconds, msg) -> results.add("record " + code));
        assertFalse(recorder.startRecording());
        // Nothing was started, yet stop still returns false and no second report is made.
        assertFalse(recorder.stopRecording(false));

        MFVoicePlayer player = new MFVoicePlayer("/no/such/voice.amr", (code, p, msg) -> results.add("play " + code));
        player.startPlay();
        assertFalse(player.isPlaying());
        // One -1 report each: one for the recorder's failed start, one for the missing playback
        // file.
        assertEquals(List.of("record -1", "play -1"), results);
    }

    @Test
    public void threadPoolRunsTasksUntilStopped() throws Exception {
        ThreadPoolManager pool = ThreadPoolManager.sharedManager();
        try {
            CountDownLatch ran = new CountDownLatch(1);
            pool.start(ran::countDown);
            assertTrue(ran.await(5, TimeUnit.SECONDS));
            // After stop() the pool rejects new work with RejectedExecutionException.
            pool.stop();
            try {
                pool.start(() -> { });
                fail("a stopped pool takes no more tasks");
            } catch (RejectedExecutionException expected) {
            }
        } finally {
            // The static singleton is cleared so that later calls to sharedManager build a new
            // pool instead of returning the stopped one.
            ReflectionHelpers.setStaticField(ThreadPoolManager.class, "sharedManagerInstance", null);
        }
    }
}
