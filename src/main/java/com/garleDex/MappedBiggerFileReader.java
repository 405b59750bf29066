/*
 * Maps a file read-only in regions of at most Integer.MAX_VALUE bytes and hands its bytes out in
 * chunks of up to chunkSize. Each read() fills a fresh array, which getArray() returns, and the
 * position moves to the next region once the current one is used up. Callers loop on read() until
 * it returns -1 and then call close().
 */
package com.garleDex;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class MappedBiggerFileReader {
    private FileInputStream input;
    private byte[] buffer;
    private MappedByteBuffer[] mappedBufArray;
    private int bufCount;
    private int bufIndex = 0;
    private long fileLength;

    private int chunkSize;


    public MappedBiggerFileReader(String filePath, int chunkLength) throws IOException {
        this.input = new FileInputStream(filePath);
        FileChannel channel = input.getChannel();
        fileLength = channel.size();
        /**
         * FileChannel.map方法可申请的最大
         * 缓存为Integer.MAX_VALUE, 该值为2147483647
         */
        bufCount = (int) Math.ceil(fileLength / (Integer.MAX_VALUE * 1.0));
        mappedBufArray = new MappedByteBuffer[this.bufCount];
        /**
         * 申请缓存
         */
        long preLength = 0;
        long regionSize = Integer.MAX_VALUE;
        for (int i = 0; i < this.bufCount; i++) {
            // Only the last region can be smaller than Integer.MAX_VALUE.
            if ((fileLength - preLength) < Integer.MAX_VALUE) {
                regionSize = fileLength - preLength;
            }
            mappedBufArray[i] = channel.map(FileChannel.MapMode.READ_ONLY, preLength, regionSize);
            preLength += regionSize;
        }

        chunkSize = chunkLength;
    }

    /**
     * Returns the number of bytes now held by getArray(), or -1 at the end. A chunk never spans
     * two regions, so the last chunk of each region can be shorter than chunkSize.
     */
    public int read() throws IOException {
        if (bufIndex >= bufCount) {
            return -1;
        }
        int realLength = mappedBufArray[bufIndex].limit() - mappedBufArray[bufIndex].position();
        if (realLength > chunkSize) {

            buffer = new byte[chunkSize];
            mappedBufArray[bufIndex].get(buffer);
            return chunkSize;
        } else {
            // When the remaining bytes fit in one chunk, they are read and the index moves on, so
            // the next call starts the following region.
            buffer = new byte[realLength];
            mappedBufArray[bufIndex].get(buffer);
            if (bufIndex < (bufCount)) {
                bufIndex++;
            }
            return realLength;
        }

    }

    public long getFileLength() {
        return fileLength;
    }

    /**
     * Mapped regions stay readable after the stream is closed, because a mapping does not depend
     * on the channel that created it.
     */
    public void close() throws IOException {
        input.close();
        buffer = null;
    }

    public byte[] getArray() {
        return buffer;
    }
}
