/*
 * Finds the device's video encoders, stores them as an EncoderList and picks the active encoder in
 * preferences. initConfig does nothing when the stored update sign equals pSign. Otherwise it
 * passes each MediaCodecList entry through checkEncoder and filterColorFormats, keeps the encoders
 * with at least one usable color format, and saves the list with AVC encoders first. It then picks
 * the previously active encoder if it is still listed, else the platform's default AVC encoder if
 * listed, else the first listed one. That choice and the sign are written together.
 */
package unnamed;

import android.content.SharedPreferences;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONObject;

public class VideoEncoderTools
{
  /**
   * Returns the first of the encoder's supported types that is also in VideoSettings.mimeTypes and
   * shares a color format with at least one capture type, filling outColorList with capture type
   * to color format. For each capture type, that type's own format order decides: with capture
   * formats [A, B] and encoder formats [B, A], A is stored. A failure for one type is swallowed
   * and the next type is tried; null means no match.
   */
  private static String checkEncoder(MediaCodecInfo pInfo, HashMap<Integer, Integer> outColorList)
  {
    try
    {
      if(pInfo == null)
        return null;
      if(!pInfo.isEncoder())
        return null;
      final String[] types = pInfo.getSupportedTypes();
      if(types == null)
        return null;
      for(final String type : types)
      {
        for(final String mytype : VideoSettings.mimeTypes)
        {
          if(mytype.equals(type))
          {
            try
            {
              MediaCodecInfo.CodecCapabilities capabilities = pInfo.getCapabilitiesForType(mytype);
              if(capabilities != null && capabilities.colorFormats != null)
              {
                for(int k = 0; k < VideoTools.captureTypes.length; ++k)
                {
                  final int[] capList = VideoTools.createCapture(VideoTools.captureTypes[k], null).getColorFormats();
                  for(int i1 = 0; i1 < capList.length; ++i1)
                  {
                    for(int i2 = 0; i2 < capabilities.colorFormats.length; ++i2)
                    {
                      if(capList[i1] == capabilities.colorFormats[i2])
                      {
                        outColorList.put(VideoTools.captureTypes[k], capabilities.colorFormats[i2]);
                        // Setting i1 past the end and breaking ends both inner loops once a match
                        // is stored.
                        i1 = capList.length;
                        break;
                      }
                    }
                  }
                }
                if(outColorList.size() > 0)
                {
                  return mytype;
                }
              }
            }
            catch(Exception e)
            {
            }
          }
        }
      }
    }
    catch(Throwable e)
    {
      ErrorLogger.e("VideoEncoderTools", "checkEncoder", e);
    }
    return null;
  }


  /**
   * Creates an encoder only to read its name and releases it in finally; returns null if creation
   * fails.
   */
  private static String getEncoderByMime(final String pMimeType)
  {
    String name = null;
    MediaCodec codec = null;
    try
    {
      codec = MediaCodec.createEncoderByType(pMimeType);
      name = codec.getName();
    }
    catch(Throwable e1)
    {
      ErrorLogger.e("VideoEncoderTools", "getEncoderByMime", e1);
    }
    finally
    {
      try
      {
        if(codec != null)
        {
          codec.release();
        }
      }
      catch(Exception e)
      {
        ErrorLogger.e("VideoEncoderTools", "getEncoderByMime", e);
      }
    }
    return name;
  }


  // Every color format is currently treated as supported; nothing is ever created here.
  private static boolean isColorSupported(String pName, String pMime, int pColor)
  {
    MediaCodec codec = null;
    Surface surface = null;
    try
    {
      if(codec != null)
      {
        codec.release();
      }
      if(surface != null)
      {
        surface.release();
      }
    }
    catch(Exception e)
    {
    }
    return true;
  }


  private static void filterColorFormats(String pName, String pMime, HashMap<Integer, Integer> outColorList)
  {
    // Keys are collected first and removed afterwards, because removing from the map while
    // iterating its entry set would throw ConcurrentModificationException.
    ArrayList<Integer> keysForRemove = new ArrayList<Integer>();
    for(HashMap.Entry<Integer, Integer> entry : outColorList.entrySet())
    {
      if(!isColorSupported(pName, pMime, entry.getValue()))
      {
        keysForRemove.add(entry.getKey());
      }
    }
    for(Integer k : keysForRemove)
    {
      outColorList.remove(k);
    }
  }


  public static boolean initConfig(ThreadLogger pLogger, final String pSign, PrefStore pPrefs)
  {
    try
    {

      String currentSign = pPrefs.getString(VideoPrefKey.VIDEO_ENCODER_UPDATE_SIGN);
      // A matching sign skips the scan and every write below.
      if(pSign.equals(currentSign))
        return true;
      long startTime = System.currentTimeMillis();
      final SharedPreferences.Editor editor = pPrefs.getPrefs().edit();
      final LinkedList<JSONObject> list = new LinkedList<JSONObject>();
      for(int n = 0; n < MediaCodecList.getCodecCount(); ++n)
      {
        final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(n);
        final HashMap<Integer, Integer> colorList = new HashMap<Integer, Integer>();
        String mime = checkEncoder(codecInfo, colorList);
        if(mime != null)
        {
          String codecName = codecInfo.getName();
          if(codecName != null)
          {
            filterColorFormats(codecName, mime, colorList);
            if(colorList.size() > 0)
            {
              // AVC entries go to the front, so they appear in reverse scan order ahead of the
              // rest: scanning avc1, vp8, avc2 yields avc2, avc1, vp8.
              if(mime.equals(MediaFormat.MIMETYPE_VIDEO_AVC))
              {
                list.addFirst(EncoderList.buildEntry(codecName, mime, colorList));
              }
              else
              {
                list.add(EncoderList.buildEntry(codecName, mime, colorList));
              }
            }
          }
        }
      }
      EncoderList listObj = new EncoderList();
      for(JSONObject j : list)
        listObj.add(j);
      listObj.save();
      final String mime = MediaFormat.MIMETYPE_VIDEO_AVC;
      String name = pPrefs.getStringValue(VideoPrefKey.VIDEO_ACTIVE_ENCODER_NAME, null);
      if(name != null && !listObj.contains(name))
        name = null;
      if(name == null)
      {
        final String byMime = getEncoderByMime(mime);
        // The default encoder is used only if it is in the list; otherwise the first listed name
        // is taken.
        if(byMime != null && !listObj.contains(byMime))
          name = null;
        else
          name = byMime;
      }
      if(name == null)
      {
        name = listObj.getFirstName();
      }
      if(name == null)
      {
        throw new Exception("Video encoder not found");
      }
      // The resolution default and the 24 fps default are written only when no resolution is
      // stored yet, leaving stored values unchanged.
      if(!pPrefs.contains(VideoPrefKey.VIDEO_ACTIVE_RESOLUTION))
      {
        editor.putString(VideoPrefKey.VIDEO_ACTIVE_RESOLUTION.toString(), VideoSettings.defaultSize);
        editor.putInt(VideoPrefKey.VIDEO_ACTIVE_FPS.toString(), 24);
      }
      // The sign is written in the same apply as the encoder name, so a run that throws earlier
      // leaves the old sign and the next call scans again.
      editor.putString(VideoPrefKey.VIDEO_ACTIVE_ENCODER_NAME.toString(), name).putString(VideoPrefKey.VIDEO_ENCODER_UPDATE_SIGN.toString(), pSign);
      editor.apply();
      Log.i("VideoEncoderTools", "SET_ACTIVE " + listObj.findEntry(name).toString() + " time: " + (System.currentTimeMillis() - startTime));
    }
    catch(Exception e1)
    {
      pLogger.reportFatal("VideoEncoderTools", "initConfig", e1);
      return false;
    }
    return true;
  }
}
