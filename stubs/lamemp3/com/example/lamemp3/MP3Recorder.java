// Stand-in for the lamemp3 library (com.example.lamemp3, microphone + LAME), written for this
// project: on a worker thread it reads 16-bit mono PCM from android.media.AudioRecord, encodes it
// with jump3r (de.sciss:jump3r, a Java port of LAME) and appends the MP3 frames to the file.
// Messages to the handler: 1 when capture runs, 2 once the file is flushed and closed, negative
// values on errors (-1 no buffer size, -2 file, -3 microphone start, -4 read, -5 encode, -6 write).
package com.example.lamemp3;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {

    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64;
    /** 100 ms of 16-bit mono PCM per read. */
    private static final int CHUNK_BYTES = SAMPLE_RATE / 10 * 2;

    private final String filePath;
    private volatile boolean recording;
    private volatile int decibel;
    private Handler handler;
    private volatile Thread worker;

    public MP3Recorder(String filePath) {
        this.filePath = filePath;
    }

    public void setHandle(Handler handler) {
        this.handler = handler;
    }

    public boolean isRecording() {
        return recording;
    }

    /** Level of the last 100 ms: 1000 x the mean power in dB (about 50 000 to 80 000 for speech). */
    public int getDecibel() {
        return decibel;
    }

    /** Asks the worker to finish; it flushes and closes the file, then reports 2. */
    public void stop() {
        recording = false;
    }

    public synchronized void start() {
        if (recording) {
            return;
        }
        recording = true;
        final Thread previous = worker;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A take still being flushed is finished before this one appends to the file.
                    if (previous != null) {
                        previous.join();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                record();
            }
        }, "MP3Recorder");
        worker.start();
    }

    private void record() {
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (minBuffer <= 0) {
            fail(-1);
            return;
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(filePath, true);
        } catch (IOException e) {
            fail(-2);
            return;
        }
        AudioRecord audioRecord = null;
        LameEncoder encoder = null;
        boolean started = false;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(minBuffer, CHUNK_BYTES * 2));
            audioRecord.startRecording();
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                fail(-3);
                return;
            }
            encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                    BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
            byte[] pcm = new byte[CHUNK_BYTES];
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            started = true;
            send(1);
            long startTime = System.currentTimeMillis();
            long samples = 0;
            // A later start() that began while this take was stopping ends it, and waits for it.
            while (recording && worker == Thread.currentThread()) {
                int read = audioRecord.read(pcm, 0, pcm.length);
                if (read < 0) {
                    fail(-4);
                    break;
                }
                decibel = level(pcm, read);
                int encoded;
                try {
                    encoded = encoder.encodeBuffer(pcm, 0, read - read % 2, mp3);
                } catch (RuntimeException e) {
                    fail(-5);
                    break;
                }
                if (!write(out, mp3, encoded)) {
                    break;
                }
                // A device microphone blocks in read() for real time; a source that answers at
                // once (no device) is held to the same pace.
                samples += read / 2;
                long ahead = samples * 1000 / SAMPLE_RATE - (System.currentTimeMillis() - startTime);
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
            }
            write(out, mp3, encoder.encodeFinish(mp3));
        } catch (IllegalStateException e) {
            fail(-3);
        } catch (InterruptedException e) {
            recording = false;
            Thread.currentThread().interrupt();
        } finally {
            decibel = 0;
            if (audioRecord != null) {
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
                audioRecord.release();
            }
            if (encoder != null) {
                encoder.close();
            }
            try {
                out.close();
            } catch (IOException e) {
                fail(-6);
            }
            if (started) {
                send(2);
            }
        }
    }

    private boolean write(FileOutputStream out, byte[] mp3, int length) {
        try {
            out.write(mp3, 0, length);
            return true;
        } catch (IOException e) {
            fail(-6);
            return false;
        }
    }

    /** 10 x log10 of the mean square sample (little-endian 16-bit), times 1000; 0 for silence. */
    private static int level(byte[] pcm, int length) {
        int count = length / 2;
        if (count == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < count; i++) {
            int sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += (double) sample * sample;
        }
        double power = sum / count;
        return power < 1 ? 0 : (int) (10000 * Math.log10(power));
    }

    private void fail(int code) {
        recording = false;
        send(code);
    }

    private void send(int what) {
        Handler target = handler;
        if (target != null) {
            target.sendEmptyMessage(what);
        }
    }
}
