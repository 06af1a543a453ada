/*
 * Obtains H.264 decoder configuration bytes for a MediaFormat by writing it into a throwaway MP4
 * and reading the avcC box back. extractAvcc muxes one dummy 1024-byte key-frame sample into a
 * file in the cache directory and waits for a FileObserver close event on that file. It then hands
 * the stream to findAvccBox, which walks the box tree recursively and returns the first avcC
 * payload. extractAvcc owns the muxer, observer, stream and file, and its finally block releases
 * them and deletes the file whether or not a result was found.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.FileObserver;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AvccExtractor {
    public static byte[] extractAvcc(MediaFormat format) {
        byte[] result = null;
        String fileName = null;
        MediaMuxer muxer = null;
        FileObserver observer = null;
        DataInputStream fin = null;
        boolean signalReceived = false;
        // One-element array so the anonymous observer can set the flag while both sides
        // synchronize on the same object.
        final Boolean[] signal = new Boolean[]{false};

        long ts = System.currentTimeMillis();

        try {
            fileName = CoreApplication.getInstance().getCacheDir().getAbsolutePath() +
                    "test" + System.currentTimeMillis() + ".mp4";

            muxer = new MediaMuxer(fileName, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            // Fires on either close event; the wait below relies on it to know the muxer has
            // finished writing the file.
            observer = new FileObserver(fileName, FileObserver.CLOSE_WRITE | FileObserver.CLOSE_NOWRITE) {
                @Override
                public void onEvent(int event, String path) {
                    if((event & FileObserver.CLOSE_WRITE)>0 ||
                            (event & FileObserver.CLOSE_NOWRITE)>0) {
                        try {
                            synchronized (signal){
                                signal[0] = true;
                                signal.notify();
                            }
                        }catch (Exception ex){
                            ErrorLogger.logError("Extractor", "onEvent", ex);
                        }
                    }
                }
            };

            // Watching starts before the muxer writes, so the close that follows stop() is not
            // missed.
            observer.startWatching();

            int trackIndex = muxer.addTrack(format);

            muxer.start();

            ByteBuffer data = ByteBuffer.wrap(new byte[1024]);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // The sample is 1024 zero bytes marked as a key frame at time 0; only the track's
            // header boxes are read back later.
            bufferInfo.set(0, 1024, 0, MediaCodec.BUFFER_FLAG_KEY_FRAME);
            data.position(bufferInfo.offset);

            muxer.writeSampleData(trackIndex, data, bufferInfo);

            // Set after the write and cleared before stop(), so cleanup calls stop() only when a
            // failure comes after the sample was written, and never repeats a stop() that threw.
            signalReceived = true;

            signalReceived = false;
            muxer.stop();
            muxer.release();
            // Nulled so the finally block does not stop or release it a second time.
            muxer = null;

            byte[] searchResults = null;
            File file = null;

            // If the close event already arrived, signal[0] is true and there is no wait;
            // otherwise it waits at most 1000 ms and goes on even after a timeout.
            synchronized (signal) {
                if(!signal[0])
                    signal.wait(1000);
            }

            try {
                file = new File(fileName);
                fin = new DataInputStream(new FileInputStream(file));

                // Files of 16 bytes or less are not scanned; searchResults then stays null, the
                // check below throws, the exception is logged and result stays null. Results under
                // 4 bytes are rejected too, since bytes 1 and 3 are read downstream.
                if(file.length()>16)
                    searchResults = findAvccBox(fin, file.length());

                if(searchResults==null || searchResults.length < 4)
                    throw new Exception("not found");

                result = searchResults;
            }catch (Exception innerEx){
                ErrorLogger.logError("Extractor", "extractAVCC", innerEx);
            }
        }catch (Exception ex) {
            ErrorLogger.logError("Extractor", "extractAVCC", ex);
        }finally {
            try {
                // muxer is non-null here only when something failed before the release above.
                if (muxer != null) {
                    if (signalReceived)
                        muxer.stop();

                    muxer.release();
                }

                if(fileName!=null) {
                    File tmpFile = new File(fileName);
                    tmpFile.delete();
                }

                if(observer!=null)
                    observer.stopWatching();

                if(fin!=null)
                    fin.close();
            }catch (Exception ex2){
                ErrorLogger.logError("Extractor", "close", ex2);
            }

            // Logs the elapsed milliseconds and the result length, or "null".
            Log.i("Extractor", "Result: " + (System.currentTimeMillis()-ts) + " " +
                    (result!=null ? result.length : "null"));
        }

        return result;
    }

    /**
     * Reads boxes from the current stream position within sizeRemain bytes and returns the first
     * avcC payload found at this level or below, else null. Each box starts with a 4-byte size and
     * a 4-byte type. A box that fits is searched into, read or skipped, and sizeRemain drops by
     * its size, so the loop ends at the level's end.
     */
    private static byte[] findAvccBox(DataInputStream fin, long sizeRemain) throws IOException {
        byte[] buffer = null;

        while (sizeRemain > 0) {
            long size = fin.readInt();
            byte[] type = new byte[4];
            fin.readFully(type);

            int headerLength = 8;

            // A size of zero, or one larger than what remains, cannot be a box at this level, so
            // the rest of the level is skipped (minus the 8 header bytes already read) and the
            // scan stops.
            if (size > 0 && size <= sizeRemain) {
                boolean hasWrongSymb = false;

                for(int i=0; i<4; i++) {
                    // Each type byte must be a lowercase letter, a digit or 'C', which lets "avcC"
                    // through; any other byte, as in raw sample data, ends the scan of this level
                    // the same way.
                    boolean notABCSymbol = type[i] != 'C' && (type[i] < 'a' || type[i] > 'z');
                    notABCSymbol = notABCSymbol && (type[i] < '0' || type[i] > '9');
                    hasWrongSymb = hasWrongSymb || notABCSymbol;
                }

                if(hasWrongSymb){
                    fin.skip(sizeRemain - headerLength);
                    break;
                }

                String name = new String(type);

                // A uuid box carries a 16-byte extended type after the header.
                if (name.equals("uuid")) {
                    fin.skip(16);
                    headerLength+=16;
                }

                // A size of 1 means a 64-bit size follows the type.
                if (size == 1) {
                    size = fin.readLong();
                    headerLength+=8;
                }

                if (name.equals("pasp") && size - headerLength >= 16) {
                    fin.skip(8);
                    buffer = findAvccBox(fin, size - (headerLength + 8));
                }else if (name.equals("avcC") && size - headerLength > 0) {
                    // Example: an avcC box of size 45 with an 8-byte header yields a 37-byte
                    // payload.
                    buffer = new byte[(int) (size - headerLength)];
                    fin.readFully(buffer);

                } else if (name.equals("avc1") && size - headerLength >= 78+8) {
                    // The sample entry's fixed fields take 78 bytes before its child boxes, which
                    // are then searched.
                    fin.skip(78);
                    buffer = findAvccBox(fin, size-(headerLength+78));
                } else if (name.equals("stsd") && size - headerLength >= 8) {
                    // Skips the 4 version and flag bytes, then reads the entry count; each entry
                    // is searched with the same remaining size.
                    fin.skip(4);
                    int count = fin.readInt();
                    headerLength+=8;

                    for (int i = 0; i < count; i++) {
                        buffer = findAvccBox(fin, size - headerLength);
                    }
                } else
                if (size >= 8)
                    buffer = findAvccBox(fin, size - headerLength);
                else
                    fin.skip(size - headerLength);

                if (buffer != null) {
                    break;
                }

                // Reached only when nothing was found inside this box.
                sizeRemain -= size;
            }else{
                fin.skip(sizeRemain-headerLength);
                break;
            }
        }

        return buffer;
    }
}
