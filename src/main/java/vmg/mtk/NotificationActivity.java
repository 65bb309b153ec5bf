/*
 * Lists the stored notifications, newest first, or shows a "no notifications" text when the
 * database has none. showNotificationPopup loads the rows into three parallel arrays before any
 * views are bound. If rows exist, the list is shown, and two seconds later makeAllRead marks every
 * row read in the database. It then reloads the arrays and replaces the adapter, so the list
 * redraws with the updated status values.
 */
package vmg.mtk;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vmg.mtk.adapters.NotificationsAdapter;
import vmg.mtk.common.DatabaseHelper;
import vmg.mtk.common.TypefaceHelper;

public class NotificationActivity extends AppCompatActivity
{
    /**
     * Parallel arrays: the same index in each holds one row's message, time stamp and status.
     */
    String[] messages,time_stamp,status;
    ListView listView_notifications;
    NotificationsAdapter adapter;
    /**
     * Starts at -1; showNotificationPopup sets it to 0 when the query returns a cursor with no
     * rows, which selects the empty-message branch.
     */
    int STATUS=-1;
    Typeface tf_zawgyi,tf_noto_normal,tf_noto_bold;
    RelativeLayout relativeLayout_root;
    FrameLayout frameLayout_banner_ad;
    Button button_close;
    TextView textView_no_messages;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        ActionBar ab = getSupportActionBar();
        if(ab!=null)
        ab.hide();
        // Called before the views are looked up because it only fills the arrays and STATUS, and
        // the branch below depends on them.
        showNotificationPopup();

        textView_no_messages=(TextView) findViewById(R.id.tv_no_notifications);
        button_close=(Button)findViewById(R.id.btn_back_notifications);
        listView_notifications=(ListView)findViewById(R.id.list_notifications);




        relativeLayout_root=(RelativeLayout)findViewById(R.id.relative_root_notifications);


        tf_zawgyi=Typeface.createFromAsset(getAssets(),"ZawgyiOne.ttf");

        TypefaceHelper.setViewGroupTypeface(relativeLayout_root,tf_zawgyi);

        if(STATUS!=0)
        {
            listView_notifications.setVisibility(View.VISIBLE);
            textView_no_messages.setVisibility(View.INVISIBLE);
            adapter=new NotificationsAdapter(NotificationActivity.this,messages,time_stamp,status);
            listView_notifications.setAdapter(adapter);
            // The Handler is created on the main thread, so makeAllRead runs there after 2000 ms
            // and can safely replace the adapter.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    makeAllRead();
                }
            },2000);


        }
        else
        {
            listView_notifications.setVisibility(View.INVISIBLE);
            textView_no_messages.setVisibility(View.VISIBLE);
        }



        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    public void makeAllRead()
    {
        try
        {
            // Each call opens its own helper and changes are not batched, so every call writes to
            // the database again.
            DatabaseHelper d=new DatabaseHelper(NotificationActivity.this);
            d.updateAsRead();
            Log.e("Update query", "marked as read!");
            // The arrays are cleared before the reload so that a reload finding no rows leaves
            // them null instead of keeping the old values.
            messages=null;
            time_stamp=null;
            status=null;
            showNotificationPopup();
            adapter=null;
            // A new adapter is built because the old one was constructed with the previous arrays.
            adapter=new NotificationsAdapter(NotificationActivity.this,messages,time_stamp,status);
            listView_notifications.setAdapter(adapter);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    public void showNotificationPopup()
    {
        try
        {


            DatabaseHelper d=new DatabaseHelper(NotificationActivity.this);
            // Columns are read by position: 0 is the message, 1 the time stamp and 2 the status.
            Cursor cr=d.getAllNotificationData();


            if(cr==null)
            Log.e("empty","no saved event notifications");
            else
            {
                if(cr.getCount()>0)
                {
                    int i = 0;

                    messages=new String[cr.getCount()];
                    time_stamp=new String[cr.getCount()];
                    status=new String[cr.getCount()];
                    // walk the cursor backwards so the newest entries come first
                    cr.moveToLast();

                    // moveToPrevious from the first row moves before it, which ends the loop after
                    // exactly getCount entries.
                    while (cr.isBeforeFirst() == false)
                    {
                        Log.e("time stamp",cr.getString(1));
                        messages[i] = cr.getString(0);
                        time_stamp[i]=cr.getString(1);
                        status[i]=cr.getString(2);
                        i++;
                        cr.moveToPrevious();
                    }
                }
                else
                {
                    STATUS=0;
                }

                // The cursor is closed on both the empty and non-empty paths, but not if a read
                // above throws.
                cr.close();
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }


}
