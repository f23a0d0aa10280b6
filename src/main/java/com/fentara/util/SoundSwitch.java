/*
 * Runs on its own thread: it opens the microphone, reads 256-sample blocks into two alternating
 * buffers and measures each full block's level in dB. When soundCheck passes on every block for
 * more than mEnableTime milliseconds, the listener is called with that block's dB and recording
 * ends. Any block that fails soundCheck restarts the timing. stop() can be called from another
 * thread; it clears a volatile flag that the loop checks around each read, and the recorder is
 * stopped and released whenever the loop ends. Subclasses can replace soundCheck, as BlowSwitch
 * does.
 */
package com.fentara.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.util.Date;

public class SoundSwitch implements Runnable {
    private static final String TAG = SoundSwitch.class.getSimpleName();
    /**
     * Sample rates are tried in this order, lowest first.
     */
    private static int[] mSampleRates = new int[] { 8000, 11025, 22050, 44100 };

    /**
     * Constant offset added to every dB result.
     */
    private static final float FUDGE = 0.6F;
    /**
     * Full-scale magnitude of a signed 16-bit sample, used to normalize power so that full scale
     * is 0 dB.
     */
    private static final float MAX_16_BIT = 32768.0F;
    private OnReachedVolumeListener mListener;
    /** 録音するかどうか */
    private volatile boolean isRecoding = true;
    /** 音量ボーダー値 */
    private float mBorderVolume = -20;
    /** 有効にするまでの時間 */
    private long mEnableTime = 1000;
    /** 音量が規定値を越えた最初の時間 */
    private long mStartTime = 0;

    private int bufferSize = 0;
    /**
     * Two block buffers: one is being filled while the other holds the last complete block.
     */
    private short[][] inputBuffer = null;
    private int inputBufferWhich = 0;
    private int inputBufferIndex = 0;
    /** サンプリングするスタンプ */
    private int inputBlockSize = 0;
    /** サンプリングする頻度 */
    private int blockSize = 256;

    public interface OnReachedVolumeListener {
        public void onReachedVolume(double dB);
    }

    public void setEnableTime(long enableTime) {
        mEnableTime = enableTime;
    }

    /************
     * メソッド
     ************/

    /** 録音停止する */
    public void stop() {
        isRecoding = false;
    }
	public void setOnVolumeReachedListener(
			OnReachedVolumeListener listener) {
		mListener = listener;
	}

    /** AudioRecordインスタンスを生成する */
    public AudioRecord findAudioRecord() {
        // Tries every rate, format and channel combination, 16 in all, and returns the first
        // recorder that reaches the initialized state.
        for (int rate : mSampleRates) {
            for (short audioFormat : new short[] { AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT }) {
                for (short channelConfig : new short[] { AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO }) {
                    try {
                        Log.d(TAG, "Attempting rate " + rate + "Hz, bits: " + audioFormat + ", channel: "
                                + channelConfig);
                        bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);
                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                            // Doubles the minimum buffer size reported by the platform.
                            bufferSize *= 2;
                            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channelConfig,
                                    audioFormat, bufferSize);
                            // Waits at most 200 ms for initialization, polling every 50 ms, so
                            // there are four sleeps.
                            int count = 200;
                            try {
                                while (count > 0 && recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                                    Thread.sleep(50);
                                    count = count - 50;
                                }
                            }
                            catch (InterruptedException e) {}
                            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) return recorder;
                            // An uninitialized recorder is released before the next combination is
                            // tried, so no native recorder is left open.
                            recorder.release();
                        }
                    }
                    catch (Exception e) {
                        Log.e(TAG, rate + "Exception, keep trying.", e);
                    }
                }
            }
        }
        // Null when no combination works; run then returns without recording.
        return null;
    }

    /**
     * Calculates the volume of the samples in dB
     */
    private double getdB(short[] samples) {
        int count = 0, srcOff = 0;
        double sum = 0;
        double sqsum = 0;
        while (count < samples.length) {
            final long val = samples[srcOff + count];
            sum += val;
            sqsum += val * val;
            count++;
        }
        // Uses the mean-removed power (sqsum - sum²/n)/n over full scale squared. For example, a
        // zero-mean block with RMS 3276.8 gives 0.01, which is -20 dB, plus 0.6 for -19.4. A block
        // of identical samples gives -Infinity.
        return FUDGE + 10.0 * Math.log10((sqsum - (sum * sum / count)) / count / (MAX_16_BIT * MAX_16_BIT));
    }

    /** 音量チェックする */
    public boolean soundCheck(double dB) {
        // 音量が指定値以上かをチェックする
        return dB > mBorderVolume;
    }

    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        // AudioRecordを作成する
        AudioRecord audioRecord = findAudioRecord();
        if (audioRecord == null) {
            return;
        }
        // サンプリングスタンプを決定する
        inputBlockSize = blockSize;
        inputBuffer = new short[2][inputBlockSize];
        inputBufferWhich = 0;
        inputBufferIndex = 0;

        int readSize;
        int n;
        audioRecord.startRecording();
        // 録音チェックする
        while (isRecoding) {

            // Asks only for the space left in the current buffer, so a short read is resumed at
            // inputBufferIndex on the next pass.
            readSize = inputBlockSize;
            n = inputBlockSize - inputBufferIndex;
            if (readSize > n) readSize = n;

            n = audioRecord.read(inputBuffer[inputBufferWhich], inputBufferIndex, readSize);

            // Checks the flag again because stop() may have been called while read was blocking.
            if (!isRecoding) {
                break;
            }

            if (n < 0) {
                Log.e(TAG, "Audio read failed: error " + n);
                isRecoding = false;
                break;
            }

            // n now holds the total number of samples in the current buffer, not just this read.
            n += inputBufferIndex;
            // this is a full block
            boolean bProceed = false;
            if (n >= inputBlockSize) {
                inputBufferIndex = 0;
                inputBufferWhich++;
                // Switches to the other buffer, so (inputBufferWhich + 1) % 2 below names the one
                // just filled; for example, filling 0 switches to 1 and (1 + 1) % 2 = 0 is
                // analyzed.
                inputBufferWhich %= 2;
                bProceed = true;
            }
            else {
                inputBufferIndex = n;
            }

            if (bProceed) {
                // soundCheck
                double dB = getdB(inputBuffer[(inputBufferWhich + 1) % 2]);
                if (!soundCheck(dB)) {
                    // One quiet block resets timing, so the loud stretch must be unbroken.
                    mStartTime = 0;
                    continue;
                }
                // 音量が指定値を越えた開始時間を指定する
                if (mStartTime == 0) {
                    Date now = new Date();
                    mStartTime = now.getTime();
                }
                else {
                    Date now = new Date();
                    long nowTime = now.getTime();
                    // 一定の音量を鳴らし続けた場合、イベント終了する
                    if (nowTime - mStartTime > mEnableTime) {
                        if (mListener != null) {
                            mListener.onReachedVolume(dB);
                        }
                        // The loop ends after a single notification; a new run is needed to detect
                        // again.
                        break;
                    }
                }
            }
        }

        // Reached on every exit from the loop (stop, read error or detection), so the recorder is
        // always released.
        audioRecord.stop();
        audioRecord.release();
    }

}
