/*
 * Plays a short MP3 preview in two stages, each on its own worker thread. The download thread
 * fetches the start of the file into a temp file through Mp3Downloader and then notifies the
 * listener on the UI thread. The playing thread extracts the file's first track, decodes it with
 * MediaCodec and streams the PCM into a platform audio track. play() starts the playing thread
 * directly if the download has finished; otherwise the download thread starts it on exit.
 * release() only sets a flag, and cleanup runs in releaseIfReleased once no worker thread is
 * registered in mThread, after which the temp file is deleted and the result is reported to
 * AudioAnalytics.
 */
package com.sonyericsson.trackid.live.music;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;

import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.ThreadUtils;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

/**
 * AudioTrack class to encapsulate a decoder media codec.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AudioTrack {

    public static final String TAG = AudioTrack.class.getSimpleName();

    /**
     * Ten seconds, used until setMaxPlaytime is called.
     */
    private static final long DEFAULT_MAX_PLAY_TIME_MS = TimeUnit.SECONDS.toMillis(10);
    /**
     * Passed as the wait for each dequeue call, so every decode step waits a bounded time for a
     * free buffer instead of blocking.
     */
    private static final int DECODER_TIMEOUT_MS = 1000;
    /**
     * Shared by all instances: it sets how many bytes the next download asks for and the target
     * that analytics compares the played time against.
     */
    private static long sRequestedPlayTimeMSec = DEFAULT_MAX_PLAY_TIME_MS;

    private final String mPrepareTrackHref;
    /**
     * Set by play() and cleared by release(); while false, decoded chunks are dropped instead of
     * written to the output.
     */
    private boolean mPlayAsSamplesAreDecoded;
    /**
     * Set once the extractor has no more samples, after which no further input is fed to the
     * codec.
     */
    private boolean mEndOfInputStream;
    /**
     * Set when the codec emits the end-of-stream flag, which ends the decoding loop.
     */
    private boolean mEndOfOutputStream;

    private AudioTrack.Listener mListener;
    private MediaExtractor mMediaExtractor;
    private MediaCodec mMediaCodec;
    private android.media.AudioTrack mAudioTrack;
    private MediaCodec.BufferInfo mBufferInfo;
    /**
     * Holds whichever worker is running, download or playing; each worker sets it to null under
     * the monitor on exit, and null is what lets releaseIfReleased clean up.
     */
    private Thread mThread;
    private boolean mReleased;
    /**
     * Stays 0 until savePlayedTimeMs records the playback position, and it is written at most
     * once.
     */
    private int mPlayedMs;
    /**
     * Set by the download; a non-empty value means the MP3 is on disk.
     */
    private String mTempFileName;
    /**
     * Last requested volume, reapplied to the output before every chunk is written.
     */
    private float mVolume;

    /**
     * Create a new AudioTrack for the given song.
     *
     * @param previewUrl song which should be played
     */
    public AudioTrack(String previewUrl) {
        mPrepareTrackHref = previewUrl;
    }

    /**
     * Prepare track to be ready for playing.
     */
    public void prepareTrack(Listener listener) {
        // The listener is stored before the thread starts because sendPreparedMessage reads it
        // from the UI thread once the download completes.
        mListener = listener;
        startDownloadAndDecodeThread();
    }

    /**
     * Allow preloaded track to be played.
     */
    public void play() {
        synchronized (this) {
            // A second play() while already playing is ignored.
            if (!isPlaying()) {
                setIsPlaying(true);
                // If the download thread is still alive, only the flag is set here, and that
                // thread starts playback when it exits.
                if (isTrackPreloaded()) {
                    startPlayingThread();
                }
            }
        }
    }

    /**
     * Define max play time. This is a static variable and will be used when next track is played.
     *
     * @param maxTimeMilliSec max play time
     */
    public static void setMaxPlaytime(long maxTimeMilliSec) {
        synchronized (AudioTrack.class) {
            sRequestedPlayTimeMSec = maxTimeMilliSec;
        }
    }

    /**
     * Get the max play time.
     *
     * @return max play time.
     */
    public static long getMaxPlaytime() {
        synchronized (AudioTrack.class) {
            return sRequestedPlayTimeMSec;
        }
    }

    /**
     * Current played time for audio track.
     *
     * @return time in ms.
     */
    public int getPlayedTimeMs() {
        synchronized (this) {
            return mPlayedMs;
        }
    }

    /**
     * Release the AudioTrack. Release will be done when the download and
     * decode thread has stopped.
     */
    public void release() {
        synchronized (this) {
            // Volume is set to 0 before the released flag so that setVolume still runs, and the
            // near-zero volume makes setStereoVolume record the played time before cleanup.
            setVolume(0);
            setIsPlaying(false);
            mReleased = true;
            Log.d("release " + getTrackHref());
            // If a worker is still registered, nothing is freed here; the worker's own exit calls
            // releaseIfReleased again.
            releaseIfReleased();
        }
    }

    /**
     * If the track is released.
     *
     * @return true if released. false otherwise.
     */
    public boolean isReleased() {
        synchronized (this) {
            return mReleased;
        }
    }

    /**
     * Get the track href.
     *
     * @return track href.
     */
    public String getTrackHref() {
        synchronized (this) {
            return mPrepareTrackHref;
        }
    }

    /**
     * Check if track is prepared, ready for playing.
     *
     * @return true if prepared, false otherwise.
     */
    public synchronized boolean isPrepared() {
        // Unlike isTrackPreloaded, this does not check whether the download thread has exited.
        return !TextUtils.isEmpty(mTempFileName);
    }

    /**
     * Check if samples are currently played.
     *
     * @return true if currently played, false otherwise.
     */
    public boolean isPlaying() {
        synchronized (this) {
            return mPlayAsSamplesAreDecoded;
        }
    }

    /**
     * Change the track volume.
     *
     * @param volume the new volume level.
     */
    public void setVolume(float volume) {
        // After release, volume changes are ignored, so late animator updates have no effect.
        if (!isReleased()) {
            mVolume = volume;
            setStereoVolume();
        }
    }

    private void startDownloadAndDecodeThread() {
        mThread = new Thread() {
            @Override
            public void run() {
                executeDownloadThread();
                // Cleared before releaseIfReleased so that whichever of release() or thread exit
                // comes last does the cleanup. A play request made during download starts here.
                synchronized (AudioTrack.this) {
                    mThread = null;
                    if (isPlaying() && isTrackPreloaded()) {
                        startPlayingThread();
                    } else {
                        releaseIfReleased();
                    }
                }
            }
        };
        mThread.start();
    }

    private void executeDownloadThread() {
        Log.d("run " + mPrepareTrackHref);
        try {
            // The listener is only notified after a successful download; on an IOException it is
            // never called and the track stays unprepared.
            downloadMp3();
            sendPreparedMessage();
        } catch (IOException e) {
            Log.e("Error in decoding: " + e);
            e.printStackTrace();
        }
    }

    private void startPlayingThread() {
        mThread = new Thread() {
            @Override
            public void run() {
                executePlayingThread();
                synchronized (AudioTrack.this) {
                    mThread = null;
                    releaseIfReleased();
                }
            }
        };
        mThread.start();
    }

    private void executePlayingThread() {
        Log.d("executePlayingThread " + mPrepareTrackHref);
        try {
            // A release that happened between play() and this thread starting skips all codec and
            // output setup.
            if (!mReleased) {
                initMediaExtractor();
                initMediaCodec();
                initAudioTrack();
                runDecodingLoop();
                // Runs after the loop ends normally, recording the played time if the volume path
                // has not already done so.
                savePlayedTimeMs();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean isThreadRunning() {
        return mThread != null && mThread.isAlive();
    }

    private boolean isTrackPreloaded() {
        boolean retVal = false;
        // Both conditions are needed: the file name is set while the download thread is still
        // alive, and starting playback then would overwrite mThread.
        if (!isThreadRunning() && !TextUtils.isEmpty(mTempFileName)) {
            retVal = true;
        }
        return retVal;
    }

    private void setIsPlaying(boolean playAsSamplesAreDecoded) {
        mPlayAsSamplesAreDecoded = playAsSamplesAreDecoded;
    }

    private void sendPreparedMessage() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onPrepared();
                }
            }
        });
    }

    private void releaseIfReleased() {
        // Cleanup needs both the released flag and no registered worker; callers hold the monitor,
        // so only the last of release() and worker exit performs it.
        if (mReleased && mThread == null) {
            Log.d("releaseIfReleased " + mPrepareTrackHref);
            if (mThread == null) {
                // Each resource is freed in its own try block so that a failure on one does not
                // stop the others.
                if (mAudioTrack != null) {
                    try {
                        mAudioTrack.release();
                    } catch (Throwable ignored) { };
                }
                if (mMediaCodec != null) {
                    try {
                        mMediaCodec.stop();
                        mMediaCodec.release();
                    } catch (Throwable ignored) { };
                }
                if (mMediaExtractor != null) {
                    try {
                        mMediaExtractor.release();
                    } catch (Throwable ignored) { };
                }
            }
            // This runs on every cleanup, even if playback never started, so the temp file is
            // removed and a 0 ms result is reported as a failed preview.
            Mp3Downloader.deleteTempFile(mTempFileName);
            AudioAnalytics.trackPreview(sRequestedPlayTimeMSec, mPlayedMs, mPrepareTrackHref);
        }
    }

    //////////////////////////////////////////////////////////////////
    // Download MP3
    //////////////////////////////////////////////////////////////////

    private void downloadMp3() throws IOException {
        // The requested play time decides how many bytes are fetched; a null name from a
        // non-success response becomes an IOException here.
        mTempFileName = Mp3Downloader.download(mPrepareTrackHref, sRequestedPlayTimeMSec);
        if (TextUtils.isEmpty(mTempFileName)) {
            throw new IOException("temp file is empty");
        }
        Log.d("Download exit: " + mPrepareTrackHref);
    }

    //////////////////////////////////////////////////////////////////
    // Decode MP3
    //////////////////////////////////////////////////////////////////

    private void initMediaExtractor() throws IOException {
        Log.d("initMediaExtractor " + mPrepareTrackHref);
        // MediaExtractor to extract MP3 frames
        mMediaExtractor = new MediaExtractor();
        // The stream is only needed to get a descriptor, and it is closed on both the failure and
        // success paths after setDataSource.
        FileInputStream fileInputStream = new FileInputStream(mTempFileName);
        FileDescriptor fd = fileInputStream.getFD();
        try {
            mMediaExtractor.setDataSource(fd);
        } catch (IOException e) {
            fileInputStream.close();
            throw e;
        }
        fileInputStream.close();

        int numTracks = mMediaExtractor.getTrackCount();
        // Only track 0 is selected, and the codec and output setup also read track 0's format.
        if (numTracks == 0) {
            throw new IOException("no tracks in song");
        }
        mMediaExtractor.selectTrack(0); // first
    }

    private void initMediaCodec() throws IOException {
        Log.d("initMediaCodec " + mPrepareTrackHref);
        // MediaCodec (requires Android 4.1)
        MediaFormat format = mMediaExtractor.getTrackFormat(0);
        Log.v("format: " + format.toString());

        String mime = format.getString(MediaFormat.KEY_MIME);
        mMediaCodec = MediaCodec.createDecoderByType(mime);
        // Configured with no surface, so decoded output comes back as raw byte buffers.
        mMediaCodec.configure(format, null, null, 0);
        mMediaCodec.start();
    }

    private void initAudioTrack() {
        Log.d("initAudioTrack " + mPrepareTrackHref);
        MediaFormat format = mMediaExtractor.getTrackFormat(0);
        // Output is always 16-bit at the track's sample rate, mono or stereo to match the source.
        int channelConfig = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1
                ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        // The smallest buffer the platform accepts for this sample rate, channel layout and 16-bit
        // PCM.
        int bufferSize = android.media.AudioTrack.getMinBufferSize(
                format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                channelConfig,
                AudioFormat.ENCODING_PCM_16BIT);
        mAudioTrack = new android.media.AudioTrack(AudioManager.STREAM_MUSIC,
                format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                channelConfig,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize,
                android.media.AudioTrack.MODE_STREAM);
        // If the output failed to initialize, release() sets the released flag, so the decoding
        // loop never runs; cleanup is deferred because this thread is still registered.
        if (mAudioTrack.getState() == android.media.AudioTrack.STATE_INITIALIZED) {
            mAudioTrack.play();
            mBufferInfo = new MediaCodec.BufferInfo();
        } else {
            release();
        }
    }

    private void runDecodingLoop() throws IOException {
        Log.d("startDecoding " + mPrepareTrackHref);
        // Each pass feeds at most one compressed sample and drains at most one PCM buffer, until
        // the codec reports end of output or the track is released.
        while (!mEndOfOutputStream && !mReleased) {
            if (!mEndOfInputStream) {
                startDecodingNextSample();
            }
            getNextPcmSample();
        }
    }

    private void startDecodingNextSample() {
        // A negative index means no input buffer was free within the timeout, so this pass feeds
        // nothing.
        int inputBufIndex = mMediaCodec.dequeueInputBuffer(DECODER_TIMEOUT_MS);
        if (inputBufIndex >= 0) {
            long presentationTimeUs = 0;
            ByteBuffer[] codecInputBuffers = mMediaCodec.getInputBuffers();

            ByteBuffer buf = codecInputBuffers[inputBufIndex];

            int sampleSize = mMediaExtractor.readSampleData(buf, 0);
            // A negative size means the extractor is exhausted; an empty buffer is then queued
            // with the end-of-stream flag so the codec can flush its remaining output.
            if (sampleSize < 0) {
                Log.d("input end of stream.");
                mEndOfInputStream = true;
                sampleSize = 0;
            } else {
                presentationTimeUs = mMediaExtractor.getSampleTime();
            }
            int flags = 0;
            if (mEndOfInputStream) {
                flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            }
            mMediaCodec.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, flags);

            // The extractor is advanced only after a real sample was queued.
            if (!mEndOfInputStream) {
                mMediaExtractor.advance();
            }
        }
    }

    private void getNextPcmSample() {
        int outputBufIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo,
                DECODER_TIMEOUT_MS /*timeoutUs*/);

        if (outputBufIndex >= 0) {
            ByteBuffer[] codecOutputBuffers = mMediaCodec.getOutputBuffers();
            ByteBuffer buf = codecOutputBuffers[outputBufIndex];
            // Copies exactly the valid byte count reported by the codec, then restores the buffer
            // position so the codec's buffer is left as it was.
            final byte[] chunk = new byte[mBufferInfo.size];

            int oldPosition = buf.position();
            buf.get(chunk);
            ((Buffer) buf).position(oldPosition);

            // Write the PCM data to AudioTrack.
            // write blocks until the chunk is fully written (which in this case should
            // be immediate)
            setStereoVolume();
            // While not playing, chunks are still decoded and their buffers returned, but nothing
            // reaches the output.
            if (isPlaying()) {
                mAudioTrack.write(chunk, 0, chunk.length);
            }
            mMediaCodec.releaseOutputBuffer(outputBufIndex, false);
            // The end-of-stream flag on the output side ends the loop in runDecodingLoop.
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                Log.d("output end of stream.");
                mEndOfOutputStream = true;
            }
        }
    }

    private void savePlayedTimeMs() {
        if (mPlayedMs == 0 && mAudioTrack != null) {
            int positionInFrames = mAudioTrack.getPlaybackHeadPosition();
            // Frames divided by the sample rate give the played time; for example, 441000 frames
            // at 44100 Hz gives 441000 * 1000 / 44100 = 10000 ms.
            mPlayedMs = (positionInFrames * 1000 / mAudioTrack.getSampleRate());
        }
    }

    private void setStereoVolume() {
        if (mAudioTrack != null) {
            mAudioTrack.setStereoVolume(mVolume, mVolume);
            // A volume near silence is treated as the end of playback, so release(), which sets
            // the volume to 0, records the played time at that point.
            if (mVolume < 0.01F) {
                savePlayedTimeMs();
            }
        }
    }

    /**
     * onPrepared is posted to the UI thread only after the MP3 has downloaded successfully.
     */
    public interface Listener {
        /**
         * Track is prepared, can play track.
         */
        void onPrepared();
    }
}
