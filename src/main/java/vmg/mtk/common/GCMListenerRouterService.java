/*
 * Receives GCM messages and handles only those whose sender matches the PW_PRIVATE_PROJECT_ID
 * string resource; others are logged and dropped. For a match it saves the title and send time as
 * an unread row through DatabaseHelper, then forwards the bundle as a RECEIVE intent to the
 * Pushwoosh GCMListenerService. getDate turns the epoch milliseconds into the text stored as
 * time_stamp.
 */
package vmg.mtk.common;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.gcm.GcmReceiver;
import com.pushwoosh.GCMListenerService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import vmg.mtk.R;

public class GCMListenerRouterService extends GcmListenerService{

   private void dispatchMessage(String serviceName, Bundle data) {
      Intent intent = new Intent();
      intent.putExtras(data);

      intent.setAction("com.google.android.c2dm.intent.RECEIVE");

      intent.setComponent(new ComponentName(getPackageName(), serviceName));

      Log.e("write code here","new push : "+data.getString("title"));

         // getLong returns 0 when "google.sent_time" is absent, so the stored time is then the
         // epoch in the local zone.
         SaveToDB(data.getString("title"), data.getLong("google.sent_time"));
      // Saving runs first and catches its own exceptions, so the intent is forwarded even when the
      // save fails.
      GcmReceiver.startWakefulService(getApplicationContext(), intent);

   }

   @Override
   public void onMessageReceived(String from, Bundle data) {
      Log.e("PushwooshTest", "Gcm router service received message: " + (data != null ? data.toString() : "<null>") + " from: " + from);

      // Adding the sender keeps it in the extras of the forwarded intent.
      data.putString("from", from);

      if(TextUtils.equals(from, getString(R.string.PW_PRIVATE_PROJECT_ID))) {
         //Pushwoosh
         dispatchMessage(GCMListenerService.class.getName(), data);
      }
   }
   private void SaveToDB(String _message,long time)
   {
       // Formatting and database errors are printed and swallowed here.
       try{
           String time_stamp = getDate(time);
                   // save to database
       DatabaseHelper dh = new DatabaseHelper(this);
               dh.saveNotificationData(time_stamp,_message,"unread");
               // A new helper is opened and closed for each message.
               dh.close();
       }catch (Exception ex)
       {
           ex.printStackTrace();
       }


   }
    // to get date
    public static String getDate(long milliSeconds) {
        // Day and month names follow the default locale and the clock is 12-hour; for example 0 ms
        // in UTC with an English locale gives "Thursday January 01,1970 12:00:00 AM".
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE MMMM dd,yyyy hh:mm:ss aa", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }
}
