/*
 * readFile scans the input once and stores each frame's absolute offset and length in the parallel
 * arrays mFrameOffsets and mFrameLens, which grow as needed. The first accepted header fixes
 * mVersion, mSampleRate and mSamplesPerFrame, and frameLength then rejects later headers that
 * differ. WriteFile seeks back into the same mInputFile by those offsets, so readFile must run
 * first (create does this) and the file must not change in between. If the progress listener stops
 * the scan early, only the frames found so far are kept.
 */
package com.lorlevo.app.util.tailor;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * MP3（MPEG 音频第三层）：读出每帧的位置与长度，按帧复制。
 * Frames are found by their 4-byte headers (sync, version, layer III, bitrate, sample rate,
 * padding); bytes that are no frame of the stream's format are skipped, as is a leading ID3v2
 * tag. MP3 frames stand alone, so whole frames copied in order play as an MP3 again.
 */
public class CheapMP3 extends CheapSoundFile {

    /** Layer III bitrates in kbit/s by index: MPEG 1, then MPEG 2 and 2.5. */
    private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    /**
     * Index 0 (free format) and index 15 are rejected in frameLength, so only indexes 1 to 14 are
     * ever read.
     */
    private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    /**
     * MPEG 1 rates; frameLength shifts them right once for MPEG 2 and twice for MPEG 2.5, so index
     * 0 gives 44100, 22050 or 11025.
     */
    private static final int[] SAMPLE_RATES_V1 = {44100, 48000, 32000};

    private File mInputFile;
    private int mNumFrames;
    /**
     * Only the first mNumFrames entries are valid; addFrame doubles the capacity from 256 when it
     * is full.
     */
    private long[] mFrameOffsets = new long[256];
    private int[] mFrameLens = new int[256];
    private int mSampleRate;
    /**
     * 1152 for MPEG 1 and 576 otherwise, taken from the first frame.
     */
    private int mSamplesPerFrame;
    /** Version bits of the first frame; later frames must match them. */
    private int mVersion = -1;

    @Override
    public int getNumFrames() {
        return mNumFrames;
    }

    @Override
    public int getSamplesPerFrame() {
        return mSamplesPerFrame;
    }

    @Override
    public int getSampleRate() {
        return mSampleRate;
    }

    @Override
    protected void readFile(File inputFile) throws IOException {
        mInputFile = inputFile;
        // Used both to reject a frame that would run past the end and as the denominator of the
        // progress fraction.
        long size = inputFile.length();
        // BufferedInputStream supports mark and reset, which the ID3 check below needs.
        InputStream in = new BufferedInputStream(new FileInputStream(inputFile), 65536);
        try {
            byte[] head = new byte[10];
            long pos = 0;
            // Marks the start so that, when there is no tag, reset returns to byte 0 and those ten
            // bytes are scanned as audio.
            in.mark(10);
            if (read(in, head, 10) == 10 && head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
                // ID3v2: ten-byte header, then a 28-bit "syncsafe" size (+10 with a footer)
                long tagSize = ((head[6] & 0x7f) << 21) | ((head[7] & 0x7f) << 14) | ((head[8] & 0x7f) << 7) | (head[9] & 0x7f);
                // Example: size bytes 0,0,2,1 give 2*128+1 = 257 tag bytes, plus 10 more when flag
                // bit 0x10 marks a footer.
                tagSize += (head[5] & 0x10) != 0 ? 10 : 0;
                skip(in, tagSize);
                // pos counts the ten header bytes too, so stored offsets are absolute file
                // positions for WriteFile's seek.
                pos = 10 + tagSize;
            } else {
                in.reset();
            }
            // Fewer than four bytes left after any tag means there can be no frame header.
            if (read(in, head, 4) < 4) {
                throw new IOException("no MP3 frames in " + inputFile);
            }
            // The last whole percent reported; the listener is called only when the percent rises,
            // so at most 100 times.
            int lastReport = 0;
            while (true) {
                int len = frameLength(head);
                if (len > 0 && pos + len <= size) {
                    addFrame(pos, len);
                    // The 4 header bytes are already read, so only the rest of the frame is
                    // skipped; the size check above keeps this within the file.
                    skip(in, len - 4);
                    pos += len;
                    if (mProgressListener != null && pos * 100 / size > lastReport) {
                        lastReport = (int) (pos * 100 / size);
                        // A false return ends the scan, keeping the frames found so far.
                        if (!mProgressListener.reportProgress(pos / (double) size)) {
                            break;
                        }
                    }
                    // The next four bytes are the next candidate header; a short read means the
                    // end of the file.
                    if (read(in, head, 4) < 4) {
                        break;
                    }
                } else {
                    // not a frame here (or a frame cut short at the end): look one byte further
                    int b = in.read();
                    if (b < 0) {
                        break;
                    }
                    System.arraycopy(head, 1, head, 0, 3);
                    head[3] = (byte) b;
                    pos++;
                }
            }
        } finally {
            in.close();
        }
        if (mNumFrames == 0) {
            throw new IOException("no MP3 frames in " + inputFile);
        }
    }

    /** Bytes of the layer III frame whose header is h[0..3], or 0 when h is no such header. */
    private int frameLength(byte[] h) {
        // The 11 sync bits: the whole first byte and the top three bits of the second.
        if ((h[0] & 0xff) != 0xff || (h[1] & 0xe0) != 0xe0) {
            return 0;
        }
        int version = (h[1] >> 3) & 3; // 3 MPEG 1, 2 MPEG 2, 0 MPEG 2.5
        int layer = (h[1] >> 1) & 3; // 1 layer III
        int bitrateIndex = (h[2] >> 4) & 15;
        int rateIndex = (h[2] >> 2) & 3;
        // Version 1 is reserved; layer bits 01 mean layer III. Bitrate index 0 (free format) has
        // no computable length and 15 is invalid, and rate index 3 is reserved.
        if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        int sampleRate = SAMPLE_RATES_V1[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
        // Once the stream's format is known, a header with another version or rate is taken for
        // stray sync bits inside audio data.
        if (mVersion >= 0 && (version != mVersion || sampleRate != mSampleRate)) {
            return 0;
        }
        int samplesPerFrame = version == 3 ? 1152 : 576;
        int bitrate = (version == 3 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
        // The first header to get this far fixes the format for the rest of the scan.
        if (mVersion < 0) {
            mVersion = version;
            mSampleRate = sampleRate;
            mSamplesPerFrame = samplesPerFrame;
        }
        // Example: MPEG 1 at 128 kbit/s and 44100 Hz gives 144*128000/44100 = 417 by integer
        // division, plus 1 when the padding bit is set.
        return samplesPerFrame / 8 * bitrate / sampleRate + ((h[2] >> 1) & 1);
    }

    private void addFrame(long offset, int length) {
        // Doubles both arrays together so they stay the same length.
        if (mNumFrames == mFrameOffsets.length) {
            long[] offsets = new long[mNumFrames * 2];
            int[] lens = new int[mNumFrames * 2];
            System.arraycopy(mFrameOffsets, 0, offsets, 0, mNumFrames);
            System.arraycopy(mFrameLens, 0, lens, 0, mNumFrames);
            mFrameOffsets = offsets;
            mFrameLens = lens;
        }
        mFrameOffsets[mNumFrames] = offset;
        mFrameLens[mNumFrames] = length;
        mNumFrames++;
    }

    @Override
    public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
        // Clamps the request into 0..mNumFrames, with end never before start: with 100 frames,
        // startFrame 90 and numFrames 20 write frames 90 to 99, and a negative count writes
        // nothing.
        int start = Math.max(0, Math.min(startFrame, mNumFrames));
        int end = Math.max(start, Math.min(mNumFrames, startFrame + numFrames));
        RandomAccessFile in = new RandomAccessFile(mInputFile, "r");
        FileOutputStream out = new FileOutputStream(outputFile);
        try {
            byte[] buffer = new byte[2048];
            for (int i = start; i < end; i++) {
                // The buffer grows only when a frame is longer than any copied so far.
                if (buffer.length < mFrameLens[i]) {
                    buffer = new byte[mFrameLens[i]];
                }
                // Reads each frame at the absolute offset recorded by readFile, so the copied
                // frames are exactly those bytes in order.
                in.seek(mFrameOffsets[i]);
                in.readFully(buffer, 0, mFrameLens[i]);
                out.write(buffer, 0, mFrameLens[i]);
            }
        } finally {
            // Both files are closed even when a read or write fails.
            out.close();
            in.close();
        }
    }

    /**
     * InputStream.read may return fewer bytes than asked, so this loops until count bytes are read
     * or the stream ends; a result below count means the end was reached.
     */
    private static int read(InputStream in, byte[] b, int count) throws IOException {
        int n = 0;
        while (n < count) {
            int r = in.read(b, n, count - n);
            if (r < 0) {
                break;
            }
            n += r;
        }
        return n;
    }

    /**
     * skip may return 0 without the stream being at its end, so a one-byte read tells the two
     * apart; at the real end it throws EOFException.
     */
    private static void skip(InputStream in, long count) throws IOException {
        while (count > 0) {
            long s = in.skip(count);
            if (s <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                s = 1;
            }
            count -= s;
        }
    }
}
