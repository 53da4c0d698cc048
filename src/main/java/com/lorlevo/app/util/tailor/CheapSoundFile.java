package com.lorlevo.app.util.tailor;

import java.io.File;
import java.io.IOException;

/**
 * 音频文件的帧结构：按帧读取压缩音频，不解码，按帧范围裁剪写出。
 * A compressed sound file seen as its frames, so a range of frames can be copied out as a new
 * file of the same format. create() picks the reader by the file's extension.
 */
public abstract class CheapSoundFile {

    /** Told how far reading has got (0..1); returning false stops the reading. */
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    protected ProgressListener mProgressListener;

    /** Reads the file's frames; null when no reader knows its extension. */
    public static CheapSoundFile create(String fileName, ProgressListener progressListener) throws IOException {
        File file = new File(fileName);
        if (!file.exists()) {
            throw new java.io.FileNotFoundException(fileName);
        }
        CheapSoundFile soundFile;
        if (fileName.toLowerCase().endsWith(".mp3")) {
            soundFile = new CheapMP3();
        } else {
            return null;
        }
        soundFile.mProgressListener = progressListener;
        soundFile.readFile(file);
        return soundFile;
    }

    protected abstract void readFile(File inputFile) throws IOException;

    public abstract int getNumFrames();

    public abstract int getSamplesPerFrame();

    public abstract int getSampleRate();

    /** Writes numFrames whole frames from startFrame on into outputFile (replacing it). */
    public abstract void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException;
}
