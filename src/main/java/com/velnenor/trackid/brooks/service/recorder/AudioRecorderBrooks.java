/*
 * Records microphone audio with an Android AudioRecord and streams it to a connected wearable node
 * in packages through the Wearable Data API. start() builds the record, tells the listener, sets
 * the shared volatile recording flag and launches two threads that share one bounded queue:
 * AudioRecorderThread reads buffers and groups them into packages, and AudioSenderThread takes
 * packages off the queue and puts each one as a data item. Clearing the flag in stop() ends both
 * thread loops, and release() then frees the AudioRecord.
 */
package com.velnenor.trackid.brooks.service.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.velnenor.acr.sdk.api.audiosource.AudioSourceException;
import com.velnenor.acr.sdk.api.audiosource.AudioSourceListener;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * AudioRecorder to record audio from device`s microphone. Each received part will be put into a queue and sent over the air.
 */
public class AudioRecorderBrooks {
    private final String TAG = AudioRecorderBrooks.class.getSimpleName();
    private AudioSourceListener mListener;
    private AudioRecord mAudioRecord;
    /**
     * Read by the caller and by both worker threads; volatile so the loops and readAudioData see
     * stop() clearing it.
     */
    private volatile boolean mIsRecording;
    private final int mSampleRate;
    private GoogleApiClient mGoogleApiClient;
    private AudioRecorderThread mRecorder;
    private AudioSenderThread mSender;
    private int mAudioSource;
    private int mBufferSize;
    private final static int NO_BYTES_READ = 0;
    /**
     * Partial package still being built; reset in start() and then only touched by the recorder
     * thread.
     */
    private byte[] mTempBuffer = new byte[0];
    /**
     * A package is sent once at least this many bytes have gathered; whole reads are appended, so
     * a package can be bigger, e.g. with mBufferSize 3584 the first read leaves 3584 bytes and the
     * second makes one 7168-byte package.
     */
    private static final int BROOKS_AUDIO_PKG_SIZE = 4096;
    /**
     * Queue capacity in packages; once full, new packages are dropped rather than blocking the
     * reader.
     */
    private static final int PKG_BUFFER_SIZE = 300;

    public AudioRecorderBrooks(AudioSourceListener listener, int sampleRate, int audioSource, GoogleApiClient googleApi) {

        mListener = listener;
        mSampleRate = sampleRate;
        mIsRecording = false;
        mAudioSource = audioSource;
        mGoogleApiClient = googleApi;
    }

    /**
     * Start recording audio from microphone.
     * @throws AudioSourceException when the audio record cannot be initialized
     */
    public void start() throws AudioSourceException {
        Log.d(TAG, "isRecording : " + mIsRecording);
        // A second start() while recording does nothing.
        if (!mIsRecording) {
            mBufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // getMinBufferSize returns these negative codes when the rate or format is not
            // supported.
            if(mBufferSize == AudioRecord.ERROR_BAD_VALUE || mBufferSize == AudioRecord.ERROR){
                throw new AudioSourceException("Minimum buffer size returned : " + mBufferSize);
            }

            Log.d(TAG, "mBufferSize = " + mBufferSize);

            mAudioRecord = new AudioRecord(mAudioSource, mSampleRate, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_DEFAULT, mBufferSize);
            // A failed AudioRecord construction is reported through its state rather than by
            // throwing, so the state is checked before use.
            if(mAudioRecord != null && mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED){
                Log.d(TAG, "Audio Record initialized");
                mListener.onStartRecording();

                mAudioRecord.startRecording();
                // Set before the threads start, since both of their loops exit at once while the
                // flag is false.
                mIsRecording = true;

                BlockingQueue<byte[]> audioBuffer = new ArrayBlockingQueue<byte[]>(PKG_BUFFER_SIZE);
                mTempBuffer = new byte[0];

                mRecorder = new AudioRecorderThread(audioBuffer);
                mRecorder.start();

                mSender = new AudioSenderThread(audioBuffer);
                mSender.start();

            } else if (mAudioRecord != null) {
                throw new AudioSourceException("Audio Record returned state : " + mAudioRecord.getState());
            } else {
                throw new AudioSourceException("Audio Record instance is null, something went wrong on its initialization");
            }
        }
    }

    /**
     * Stop recording from microphone
     */
    public void stop() {
        Log.d(TAG, "Stopping BrooksAudioRecorder..");
        try {
            // stop() on a record that is not recording can throw IllegalStateException, which is
            // caught below; release() runs in every case, so a later start() builds a new
            // AudioRecord.
            if (mAudioRecord != null && mIsRecording) {
                mAudioRecord.stop();
            }
            mListener.onStopRecording();
            // Clearing the flag ends both worker loops; the sender may still finish its current
            // put or wait out its two-second poll first.
            mIsRecording = false;
            mRecorder = null;
            mSender = null;
        } catch (IllegalStateException ex) {
            Log.e(TAG, "Error : Stop may already be called for this audio record. Calling release. " + ex.toString());
        } finally {
            release();
        }
    }

    /**
     * Clear recording related resources.
     */
    public void release() {
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    /**
     * Repeats reads until the buffer of mBufferSize bytes is full, the flag clears, or a read
     * returns an error or zero; returns null if nothing was read, otherwise a copy of the whole
     * buffer, so after a short read the trailing bytes stay zero.
     */
    private byte[] readAudioData() {
        byte[] buffer = new byte[mBufferSize];
        byte[] audio = null;

        int bytesRead = 0;

        while(mIsRecording && bytesRead < mBufferSize) {
            int read = NO_BYTES_READ;
            // Local copy because release() on another thread can null the field; a null record
            // leaves read at zero, which ends the loop.
            AudioRecord audioRecord = mAudioRecord;
            if(audioRecord != null) {
                read = audioRecord.read(buffer, bytesRead, mBufferSize - bytesRead);
            }
            if (read == AudioRecord.ERROR_BAD_VALUE || read == AudioRecord.ERROR || read == AudioRecord.ERROR_INVALID_OPERATION || read == NO_BYTES_READ){
                Log.d(TAG, "Read bytes returned : " + read);
                break;
            }
            bytesRead += read;
        }

        if (bytesRead > NO_BYTES_READ){
            audio = new byte[mBufferSize];
            System.arraycopy(buffer, 0, audio, 0, mBufferSize);
        }

        return audio;
    }

    private class AudioRecorderThread extends Thread{

        private final BlockingQueue<byte[]> mAudioBuffer;
        private int mPackagesReadCounter;

        public AudioRecorderThread(BlockingQueue<byte[]> audioBuffer) {
            mAudioBuffer = audioBuffer;
            mPackagesReadCounter = 0;
        }


        @Override
        public void run(){

            Log.d(TAG, "Recording started from BrooksAudioRecorder..");
            while(mIsRecording) {
                byte[] audio = readAudioData();
                if (audio == null || audio.length <= NO_BYTES_READ) {
                    // Runs stop() on this thread when no audio came back, which clears the flag
                    // and ends this loop.
                    stop();
                } else {
                    prepareAudioPackage(audio);
                }
            }
            Log.d(TAG, "Stopped recording after " + mPackagesReadCounter + " packages read.");
        }

        // Accumulates read audio until a full package is available, then queues it for sending.
        private void prepareAudioPackage(byte[] newAudio) {

            byte[] auxArray = new byte[mTempBuffer.length + newAudio.length];
            if (mTempBuffer.length > 0){
                System.arraycopy(mTempBuffer, 0, auxArray, 0, mTempBuffer.length);
            }
            System.arraycopy(newAudio, 0, auxArray, mTempBuffer.length, newAudio.length);

            mTempBuffer = auxArray;

            if (mTempBuffer.length >= BROOKS_AUDIO_PKG_SIZE){

                // offer does not block; the counter and reset below happen whether or not the
                // package was queued.
                if (!mAudioBuffer.offer(mTempBuffer)) {
                    Log.d(TAG, "Buffer full, discarding package... ");
                }

                mPackagesReadCounter++;
                mTempBuffer = new byte[0];
            }
        }
    }

    public class AudioSenderThread extends Thread {
        private final String TAG = AudioSenderThread.class.getSimpleName();
        private int mPackagesSentCounter;
        private final BlockingQueue<byte[]> mAudioBuffer;
        /**
         * Poll timeout in seconds, so the loop rechecks the recording flag at least this often.
         */
        private static final long MAX_WAITING_TIME = 2;

        public AudioSenderThread(BlockingQueue<byte[]> audioBuffer) {
            mPackagesSentCounter = 0;
            mAudioBuffer = audioBuffer;
        }

        @Override
        public void run() {

            while(mIsRecording){


                byte[] data;
                try {
                    // Returns null on timeout, in which case nothing is sent.
                    data = mAudioBuffer.poll(MAX_WAITING_TIME, TimeUnit.SECONDS);
                    if(data != null){
                        PutDataMapRequest request = PutDataMapRequest.create("/audio-sample");
                        request.getDataMap().putByteArray("audio_sample_extra", data);
                        // await blocks this thread until the put finishes, so packages go out one
                        // at a time in queue order.
                        Wearable.DataApi.putDataItem(mGoogleApiClient, request.asPutDataRequest()).await();
                        mPackagesSentCounter++;
                    }

                } catch (InterruptedException e) {
                    Log.d(TAG, "Thread interrupted while waiting, finishing sender thread");
                }
            }

            // Packages still in the queue when the flag clears are not sent.
            Log.d(TAG, "Stopped recording after " + mPackagesSentCounter + " packages sent.");
        }
    }
}
