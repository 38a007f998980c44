/*
 * Writes a raw audio buffer to disk as a playable .wav file for debugging. createWavFile first
 * asks getDirectoryForWavFiles for a target folder. That call also records in
 * sSavingToInternalMemory whether it fell back to the app cache. createWavFile then writes the
 * 44-byte header from WAVHeader, followed by the unchanged sample bytes. The header always
 * declares 16-bit mono PCM, so callers must pass data in that layout at the given sample rate, and
 * outcomes are reported to the user only through toasts.
 */
package com.sonyericsson.trackid.debug;

import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.ThreadUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioToWav {

    /**
     * Set by getDirectoryForWavFiles and read right after it in createWavFile to pick the toast
     * text, so it reflects only the most recent directory lookup.
     */
    private static boolean sSavingToInternalMemory;

    /**
     * To run wav generation you need to add this permission to the manifest file:
     * "android.permission.WRITE_EXTERNAL_STORAGE"
     *
     * Created wav files will appear in the "trackid" folder of the public Music directory,
     * or in the app's cache directory if that directory can not be used.
     *
     */
    public static void createWavFile(int sampleRate, byte[] audioBytes) {
        Log.d();
        FileOutputStream os = null;
        BufferedOutputStream bos = null;
        try {
            // Must run before the write because it also sets sSavingToInternalMemory; a null or
            // empty result means there is no usable folder, and nothing is written.
            String fileName = getDirectoryForWavFiles();

            if (TextUtils.isEmpty(fileName)) {
                return;
            }

            // The millisecond timestamp gives saves made at different milliseconds different
            // names, so earlier files are kept rather than overwritten.
            String wavName = "AUDIO-" + System.currentTimeMillis() + ".wav";
            fileName += "/" + wavName;
            Log.d("Saving wav to file: " + fileName);
            File savefile = new File(fileName);
            os = new FileOutputStream(savefile);
            bos = new BufferedOutputStream(os);
            // The header comes first, and its length fields are computed from audioBytes.length,
            // so the data written next must be exactly that array.
            bos.write(WAVHeader(audioBytes.length, sampleRate));
            bos.write(audioBytes);
            bos.flush();
            Log.d();
            if (sSavingToInternalMemory) {
                showToast("wav file saved to internal memory");
            } else {
                showToast("wav file saved to SD card");
            }
        } catch (SecurityException exception) {
            // Storage access denied while opening the file lands here; directory lookup failures
            // are already caught inside getDirectoryForWavFiles.
            showToast("Missed permission! See AudioToWav.java for instructions!");
        } catch (Exception e) {
            showToast("Some exception was raised while saving to wav. Check log files!");
            Log.d(e.toString());
        } finally {
            try {
                // Closing bos also closes os; os is closed on its own for the case where bos was
                // never created.
                if (bos != null) {
                    bos.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prefers a "trackid" folder in the public Music directory and falls back to the app cache
     * directory when anything throws. If the Music directory is null or missing, nothing throws,
     * so the method returns null and clears the internal-memory flag.
     */
    private static String getDirectoryForWavFiles() {
        String fileName = null;
        try {
            File music = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            if (music != null && music.exists()) {
                fileName = music.getAbsolutePath();
                fileName += "/" + "trackid";
                File dir = new File(fileName);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                // The result of mkdir is ignored; checking existence again turns a failed creation
                // into an exception, so the catch block switches to the cache directory.
                if (!dir.exists()) {
                    throw new IllegalStateException("Permission");
                }
            }
            sSavingToInternalMemory = false;
        } catch (Exception e) {
            Log.d();
            File musicInternal = AppContext.get().getCacheDir();
            if (!musicInternal.exists()) {
                Log.d("Error in wav");
                showToast("Could not create directory for wav files!");
            } else {
                fileName = musicInternal.getAbsolutePath();
                sSavingToInternalMemory = true;
            }
        }
        return fileName;
    }

    /**
     * message is final so the anonymous Runnable can capture it; the toast is built and shown
     * inside that Runnable, placed at the top of the screen.
     */
    private static void showToast( final String message) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(AppContext.get(), message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * Builds the standard 44-byte RIFF/WAVE header for 16-bit mono PCM. Multi-byte fields are
     * stored little-endian by masking successive 8-bit shifts, which keeps only the low 32 bits of
     * each value. For example, 32000 audio bytes at 16000 Hz give a RIFF size of 32036 and a byte
     * rate of 32000, stored as 0x00, 0x7D, 0x00, 0x00.
     */
    private static byte[] WAVHeader(long totalAudioLen, long longSampleRate) {

        // The RIFF size counts everything after its own field: 36 remaining header bytes plus the
        // audio data.
        long totalDataLen = totalAudioLen + 36; // content size
        long byteRate = longSampleRate * 16 * 1 / 8; // bitsPerSample=16, channels=1

        byte[] header = new byte[44];

        header[0] = 'R'; // RIFF
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        header[4] = (byte) (totalDataLen & 0xff); // RIFF chunk size
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);
        //WAVE
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        // 'fmt ' chunk
        header[12] = 'f';
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        // 4 bytes: 16 as Size of fmt.chunk
        header[16] = 16;
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        // format = 1(2 bytes)
        header[20] = 1;
        header[21] = 0;
        // channels = 1(2 bytes)
        header[22] = 1; // number of channels
        header[23] = 0;
        // sample rate(4 bytes)
        header[24] = (byte) (longSampleRate & 0xff);
        header[25] = (byte) ((longSampleRate >> 8) & 0xff);
        header[26] = (byte) ((longSampleRate >> 16) & 0xff);
        header[27] = (byte) ((longSampleRate >> 24) & 0xff);
        // byte rate(4 bytes)
        header[28] = (byte) (byteRate & 0xff);
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        // block align(2 bytes)
        header[32] = (byte) (2); // 16 * 1/ 8
        header[33] = 0;
        // bits per sample (2 bytes)
        header[34] = 16; // bits per sample
        header[35] = 0;
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        // The data chunk size is the raw audio length only, without the header.
        header[40] = (byte) (totalAudioLen & 0xff);
        header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        header[43] = (byte) ((totalAudioLen >> 24) & 0xff);
        return header;
    }
}
