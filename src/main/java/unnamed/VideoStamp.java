/*
 * Burns a text stamp into video frames through an OverlayRenderer, and also acts as a
 * BroadcastReceiver for battery and connectivity changes. create reads flags and custom text from
 * a VideoConfig, registers for the needed broadcasts and keeps the renderer only if prepare
 * succeeds. draw is then called for each frame, and release undoes both registration and
 * rendering. onReceive updates battery and network strings, which draw folds into the stamp at
 * most once a second. With time shown, a main image ending in the tens digit of seconds is rebuilt
 * every ten seconds, and a cached image of the remaining seconds and hundredths is drawn to its
 * right.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.BatteryManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class VideoStamp extends BroadcastReceiver
{
  private OverlayRenderer renderer;
  private SimpleDateFormat timeFormat, dateFormat;
  private long nextTimeUpdate = 0;
  private long lastUpdate = 0;
  private OverlayImage stampImage;
  private HashMap<Integer, OverlayImage> digitImages;
  private float lastStampWidth = -1000;
  private String customText, statusText;
  private String batteryStatus = null;
  private String networkStatus = null;
  private boolean showTime, showBattery, showNetwork;
  private String lastText;

  /**
   * Joins status and custom text with one space, skipping empty parts: "80%" and "Cam1" give "80%
   * Cam1", and both empty give "".
   */
  private String buildStampText(){
    String s= "";
    if(statusText !=null && statusText.length()>0) s= statusText;
    if(customText !=null && customText.length()>0)
    {
      if(s.length()>0) s+=" ";
      s+=customText;
    }
    return s;
  }

  public VideoStamp()
  {

  }

  public void release()
  {

    try
    {
      if(renderer != null)
        renderer.release();
      // Unregisters once for each broadcast registered in create; failures are logged.
      if(showBattery)CoreApplication.getInstance().unregisterReceiver(VideoStamp.this);
      if(showNetwork)CoreApplication.getInstance().unregisterReceiver(VideoStamp.this);
    }
    catch(Exception e)
    {
      ErrorLogger.e("VideoStamp", "release", e);
    }

  }

  public void create(VideoConfig pConfig, OverlayRenderer pRenderer)
  {
    try
    {
      showTime =pConfig.isTimeStamp();
      showBattery = pConfig.isBatteryStamp();
      showNetwork = pConfig.isIpStamp();
      customText = pConfig.getStampText();
      if(showBattery) CoreApplication.getInstance().registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
      if(showNetwork) CoreApplication.getInstance().registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
      // The renderer is kept only when something is to be shown and prepare succeeds;
      // otherwise draw does nothing.
      if((showTime || (customText != null && customText.length()>0) || showBattery || showNetwork) && pRenderer.prepare(0.5f, pConfig.getEncoderConfig().getWidth(), pConfig.getEncoderConfig().getHeight()))
      {
        renderer = pRenderer;
        dateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT);
        // Both patterns end with a colon because draw appends the tens digit of seconds, e.g.
        // "14:05:" plus 3.
        timeFormat = new SimpleDateFormat(android.text.format.DateFormat.is24HourFormat(CoreApplication.getInstance()) ? "H:mm:" : "a h:mm:");
      }
    }
    catch(Exception e)
    {
      ErrorLogger.e("VideoStamp", "create", e);
    }
  }

  public void draw(byte[] pData)
  {
    try
    {
      if(renderer != null)
      {
      long now = System.currentTimeMillis();

        // Status text is rebuilt at most once a second; a changed stamp text resets nextTimeUpdate
        // and stampImage so the image is rebuilt on this frame.
        if(lastUpdate + 1000 <= now)
        {
          lastUpdate = now;
          statusText = "";
          if(showBattery){
            if(batteryStatus!=null && batteryStatus.length()>0) statusText=batteryStatus;
          }
          if(showNetwork){
            if(networkStatus!=null && networkStatus.length()>0) {
              if(statusText.length()>0) statusText+=" ";
              statusText+=networkStatus;
            }
          }
          if(!buildStampText().equals(lastText)){
            lastText=buildStampText();
            nextTimeUpdate = 0;
            stampImage=null;
          }
        }
        if(showTime)
        {
          if(nextTimeUpdate <= now)
          {
            final Date d = new Date(now);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            int s=c.get(Calendar.SECOND);
            int tens=s/10;
            // Rounds up to the next ten-second boundary: at 37 s, tens is 3 and 3 s are added,
            // giving 40.000.
            c.add(Calendar.SECOND, (tens+1)*10-s);
              c.set(Calendar.MILLISECOND, 0);
            nextTimeUpdate = c.getTimeInMillis();

            // At 12:05:37 with stamp text "Cam1", this renders "Cam1", the locale's short date,
            // then "12:05:3".
            final String text =  (buildStampText().length()==0?"":buildStampText()+" ")+ dateFormat.format(d)+" "+ timeFormat.format(d)+tens;
            stampImage = renderer.createText(text, 2f);
            if(stampImage != null)
            {
              final float currentStampWidth = stampImage.getWidth();
              if(lastStampWidth != currentStampWidth)
              {
                lastStampWidth = currentStampWidth;
                digitImages = new HashMap<Integer, OverlayImage>();
              }
            }
          }
          renderer.drawOverlay(pData, stampImage);
          // Hundredths elapsed in the current ten-second slot, normally 0 to 1000. At
          // 12:05:37.500, 2500 ms remain, so hundredths is 750 and is drawn as "7.50" after "12:05:3".
          Integer hundredths=1000 - (int) ((nextTimeUpdate - now) / 10);
          // A negative value, meaning more than ten seconds remain (as after the clock moves
          // back), aborts this frame's digits; the exception is only logged.
          if(hundredths < 0)
            throw new Exception("-1");
          // Digit images are cached per hundredths value and recreated whenever the stamp width
          // changes, since each is built with lastStampWidth + 2.
          OverlayImage image = digitImages.get(hundredths);
          if(image == null)
          {

            // Three digits are split as d.dd: 5 gives "005" and is drawn as "0.05".
            final String unitStr = String.format("%03d", hundredths);
            image = renderer.createText("" + unitStr.charAt(0) + "." + unitStr.substring(1, 3), lastStampWidth + 2.0f);
            digitImages.put(hundredths, image);
          }
          renderer.drawOverlay(pData, image);
        }
        else
        {
          // Without time, the image is built once and reused until a text change clears it.
          if(stampImage == null && buildStampText().length()>0)
          {
            stampImage = renderer.createText(buildStampText(), 2f);
          }
          if(stampImage != null)
          {
            renderer.drawOverlay(pData, stampImage);
          }
        }
      }
    }
    catch(Exception e)
    {
      ErrorLogger.e("VideoStamp", "draw", e);
    }
  }


  @Override
  public void onReceive(Context context, Intent intent)
  {
    try
    {
      // Any other action is treated as a battery change.
      if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
        networkStatus = NetUtil.formatHostAddress(NetUtil.findLocalAddress());
      }
      else
      {
        batteryStatus=null;
        int lev = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int max = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Missing extras leave batteryStatus null, so the battery part is omitted. Otherwise the
        // percentage is level * 100 / scale, e.g. 45 of 50 gives "90%", prefixed by a symbol when
        // plugged into AC, USB or wireless power.
        if (lev >= 0 && max > 0) {
          int p = lev * 100 / max;

          int bat_plug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
          if (bat_plug == BatteryManager.BATTERY_PLUGGED_AC || bat_plug == BatteryManager.BATTERY_PLUGGED_USB || bat_plug == BatteryManager.BATTERY_PLUGGED_WIRELESS) batteryStatus="\u26A1";
          else batteryStatus="";
          batteryStatus+= p + "%";
        }
      }
    } catch(Exception r){}
  }
}
