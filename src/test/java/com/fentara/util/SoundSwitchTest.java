package com.fentara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

/** The microphone level switches, fed by ShadowAudioRecord. */
@RunWith(RobolectricTestRunner.class)
public class SoundSwitchTest {
    /** Feeds a ±amplitude square wave, 5 ms a read; every quietEvery-th read is silent (0 = never). */
    private static void feed(final int amplitude, final int quietEvery) {
        final AtomicInteger reads = new AtomicInteger();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return 0;
                }
                boolean quiet = quietEvery > 0 && reads.incrementAndGet() % quietEvery == 0;
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (quiet ? 0 : (i % 2 == 0 ? amplitude : -amplitude));
                }
                return size;
            }
        });
    }

    /** Runs the switch for at most ms; returns how often its listener fired. */
    private static int run(SoundSwitch sw, long ms) throws InterruptedException {
        final AtomicInteger fired = new AtomicInteger();
        sw.setEnableTime(100);
        sw.setOnVolumeReachedListener(dB -> fired.incrementAndGet());
        Thread t = new Thread(sw);
        t.start();
        t.join(ms);
        sw.stop();
        t.join(2000);
        assertFalse(t.isAlive());
        return fired.get();
    }

    @After
    public void clearSource() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void loudInputHeldPastEnableTimeFiresOnce() throws InterruptedException {
        feed(30000, 0);
        assertEquals(1, run(new SoundSwitch(), 5000));
    }

    @Test
    public void quietBlocksKeepResettingTheTimer() throws InterruptedException {
        feed(30000, 4);
        assertEquals(0, run(new SoundSwitch(), 600));
    }

    @Test
    public void softInputStaysBelowTheBorder() throws InterruptedException {
        feed(2000, 0); // about -23 dB
        assertEquals(0, run(new SoundSwitch(), 600));
    }

    @Test
    public void blowSwitchFiresOnSustainedBlowing() throws InterruptedException {
        feed(30000, 0);
        assertEquals(1, run(new BlowSwitch(), 5000));
    }
}
