package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Получение вывода энкодера - сырого, упакованного и кода ошибки
 * настраевается извне
 *
 */
public interface EncoderCallback
{
    void onFormatChanged(MediaFormat format);

    void onError(String msg, int e);

    void onData(ByteBuffer data, int length);

    /**
     * info carries MediaCodec's offset, size, presentation time and flags for buffer.
     */
    void onOutputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info);
}
