/*
 * Wraps one MediaRecorder per start(). start creates the recorder and a file named by the current
 * time in milliseconds, pause and resume toggle the recording flag, and stop releases the recorder
 * and sets it to null, so the next start writes a new file.
 */
package com.velvivan.drum.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records AMR narrow-band audio from the microphone into a new file in the given folder, with
 * pause and resume.
 */
public class AMRAudioRecorder {
    private final String audioFileDirectory;
    private MediaRecorder recorder;
    private String audioFilePath;
    private boolean recording;

    public AMRAudioRecorder(String audioFileDirectory) {
        this.audioFileDirectory = audioFileDirectory;
    }

    public boolean start() {
        audioFilePath = new File(audioFileDirectory, System.currentTimeMillis() + ".amr").getAbsolutePath();
        recorder = new MediaRecorder();
        // MediaRecorder needs the source, then the format, then the encoder and the file, all
        // before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(audioFilePath);
        try {
            recorder.prepare();
        } catch (IOException e) {
            // A failed prepare releases the recorder and leaves it null, so a later stop does
            // nothing.
            recorder.release();
            recorder = null;
            return false;
        }
        recorder.start();
        recording = true;
        return true;
    }

    public void pause() {
        recorder.pause();
        recording = false;
    }

    public void resume() {
        recorder.resume();
        recording = true;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Finishes the file. A recorder that is already stopped is left as it is.
     */
    public void stop() {
        if (recorder == null) {
            return;
        }
        // The flag is cleared before stop, so it reads false even if stop throws, and the finally
        // block still releases the recorder.
        recording = false;
        try {
            recorder.stop();
        } finally {
            recorder.release();
            recorder = null;
        }
    }

    public String getAudioFilePath() {
        return audioFilePath;
    }
}
