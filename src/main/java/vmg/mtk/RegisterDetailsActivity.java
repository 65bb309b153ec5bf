/*
 * Collects a user's name, phone, country, and birth date on one screen. It derives a zodiac sign
 * and weekday of birth from that date and posts everything to a registration endpoint. Date entry
 * goes through a number-picker dialog whose OK handler validates the date, fills the text field
 * and calls callDataShow. That method sets the shared sign and day fields and may open a
 * Wednesday/Rahu choice dialog. The subscribe button checks the text fields, then callRegisterAPI
 * checks the network and starts callwebservice, which posts those same activity fields in the
 * background and parses the JSON reply on the UI thread. On success it stores the returned user id
 * in shared preferences and opens payment mode selection.
 */
package vmg.mtk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import vmg.mtk.adapters.AdapterCountryCodes;
import vmg.mtk.common.Constants;
import vmg.mtk.common.DialogManager;
import vmg.mtk.common.NetworkUtil;
import vmg.mtk.common.TypefaceHelper;
import vmg.mtk.common.URLDetails;

/**
 * Implements View.OnClickListener so that one onClick method handles the subscribe button, the
 * date field and the country field, telling them apart by view id.
 */
public class RegisterDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    Button button_subscribe;
    LinearLayout linearLayout_root, linearLayout_selected_data;
    EditText editText_dob, editText_name, editText_phone, editText_country_codes;
    Dialog dialog_progress, dialog_day_picker, dialog_date, dialog_country_codes;

    ListView listView_diaView;
    AdapterCountryCodes adapterCountryCodes;

    ImageView imageView_selected_zodiac, imageView_selected_day;

    Typeface tf_zawgyi;

    /**
     * These start as "" rather than null, so the empty checks in onClick and callRegisterAPI work
     * before the first submit. COUNTRY_CODES starts as the default "+95" until a country is picked.
     */
    String USER_NAME = "";
    String USER_DOB = "";
    String USER_PHONE = "";
    String DAY_OF_BIRTH = "";
    String ZODIAC_SIGN = "";
    String COUNTRY_CODES = "+95";
    /**
     * Filled once in onCreate by getDeviceIMEI, then sent as device_id and saved to shared
     * preferences after a successful registration.
     */
    String DEVICE_ID = "";
    /**
     * ZODIAC_SIGN_MYANMAR, not ZODIAC_SIGN, is what the request sends as zodiac_sign; ZODIAC_SIGN
     * is only set alongside it.
     */
    String ZODIAC_SIGN_MYANMAR = "";

    SimpleDateFormat dateFormatter;


    /**
     * Views must be found before TypefaceHelper walks the root layout. The three dialogs are built
     * once here and reused, except the date dialog, which callDOBPopup rebuilds on each open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_details);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // The font is loaded from the app's assets and applied to every view under
        // linearLayout_root by the helper call below.
        tf_zawgyi = Typeface.createFromAsset(this.getAssets(), "ZawgyiOne.ttf");

        button_subscribe = (Button) findViewById(R.id.btn_subscribe_register_details);
        editText_dob = (EditText) findViewById(R.id.txt_dob_register_details);
        editText_name = (EditText) findViewById(R.id.txt_name_register_details);
        editText_phone = (EditText) findViewById(R.id.txt_phone_register_details);
        editText_country_codes = (EditText) findViewById(R.id.txt_country_register_details);

        imageView_selected_day = (ImageView) findViewById(R.id.img_selected_day_register_details);
        imageView_selected_zodiac = (ImageView) findViewById(R.id.img_selected_zodiac_register_details);

        linearLayout_selected_data = (LinearLayout) findViewById(R.id.linear_selected_data_register_details);

        linearLayout_root = (LinearLayout) findViewById(R.id.linear_root_register);

        TypefaceHelper.setViewGroupTypeface(linearLayout_root, tf_zawgyi);

        button_subscribe.setOnClickListener(this);
        editText_country_codes.setOnClickListener(this);
        editText_dob.setOnClickListener(this);

        // The progress dialog cannot be dismissed by the user; only callwebservice shows and hides
        // it around the request.
        dialog_progress = new Dialog(this);
        dialog_progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_progress.setContentView(R.layout.custom_dialog_progress);
        // A ColorDrawable of 0 is fully transparent, so only the custom layout is visible, not the
        // default dialog frame.
        dialog_progress.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog_progress.setCancelable(false);

        dialog_day_picker = new Dialog(this);
        dialog_day_picker.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The day picker cannot be cancelled, so once it opens the user must tap one of its two
        // images to close it.
        dialog_day_picker.setCancelable(false);
        dialog_day_picker.setContentView(R.layout.custom_day_picker);

        dialog_country_codes = new Dialog(this);
        dialog_country_codes.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_country_codes.setContentView(R.layout.custom_country_codes);
        dialog_country_codes.setCancelable(false);


        // The list lives inside the dialog's content, so it can only be found after setContentView
        // on the dialog above.
        listView_diaView = (ListView) dialog_country_codes.findViewById(R.id.list_country_codes);

        adapterCountryCodes = new AdapterCountryCodes(Constants.country_names, getApplicationContext());

        listView_diaView.setAdapter(adapterCountryCodes);
        // The displayed name is copied from the tapped row, while the code comes from
        // Constants.country_codes at the same position, so the two arrays must be parallel;
        // onClick checks their lengths before opening this list. An entry of 44 would give
        // COUNTRY_CODES "+44".
        listView_diaView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView textView_country_names = (TextView) view.findViewById(R.id.txt_country_custom_list);
                editText_country_codes.setText(textView_country_names.getText());
                COUNTRY_CODES = "+" + Constants.country_codes[position];
                dialog_country_codes.dismiss();

            }
        });

        getDeviceIMEI();
    }

    /**
     * Reads the device identifier from TelephonyManager into DEVICE_ID. String.valueOf logs "null"
     * rather than passing a null message to Log.
     */
    private void getDeviceIMEI() {
        TelephonyManager mngr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        DEVICE_ID = mngr.getDeviceId();

        Log.e("Device id", String.valueOf(DEVICE_ID));

    }

    /**
     * The year argument is the picker's year, which matches selectedDate's year, so every sign
     * boundary is placed in the same year as the birth date. Sets ZODIAC_SIGN,
     * ZODIAC_SIGN_MYANMAR, DAY_OF_BIRTH and both preview images.
     */
    private void callDataShow(Calendar selectedDate, int year) {
        int nameOfDay = selectedDate.get(Calendar.DAY_OF_WEEK);
        Date date = selectedDate.getTime();

        // Calendar.MONTH is zero-based, so MONTH 2 with day 21 is March 21. The boundaries are
        // copies of the chosen date, so they keep its time of day; only month, day and year are
        // overwritten.
        Calendar Aries = (Calendar) selectedDate.clone();
        Aries.set(Calendar.MONTH, 2);
        Aries.set(Calendar.DAY_OF_MONTH, 21);
        Aries.set(Calendar.YEAR, year);
        Date dateAries = Aries.getTime();
        Calendar Taurus = (Calendar) selectedDate.clone();
        Taurus.set(Calendar.MONTH, 3);
        Taurus.set(Calendar.DAY_OF_MONTH, 20);
        Taurus.set(Calendar.YEAR, year);
        Date dateTaurus = Taurus.getTime();
        Calendar Gemini = (Calendar) selectedDate.clone();
        Gemini.set(Calendar.MONTH, 4);
        Gemini.set(Calendar.DAY_OF_MONTH, 21);
        Gemini.set(Calendar.YEAR, year);
        Date dateGemini = Gemini.getTime();
        Calendar Cancer = (Calendar) selectedDate.clone();
        Cancer.set(Calendar.MONTH, 5);
        Cancer.set(Calendar.DAY_OF_MONTH, 21);
        Cancer.set(Calendar.YEAR, year);
        Date dateCancer = Cancer.getTime();
        Calendar Leo = (Calendar) selectedDate.clone();
        Leo.set(Calendar.MONTH, 6);
        Leo.set(Calendar.DAY_OF_MONTH, 22);
        Leo.set(Calendar.YEAR, year);
        Date dateLeo = Leo.getTime();
        Calendar Virgo = (Calendar) selectedDate.clone();
        Virgo.set(Calendar.MONTH, 7);
        Virgo.set(Calendar.DAY_OF_MONTH, 23);
        Virgo.set(Calendar.YEAR, year);
        Date dateVirgo = Virgo.getTime();
        Calendar Libra = (Calendar) selectedDate.clone();
        Libra.set(Calendar.MONTH, 8);
        Libra.set(Calendar.DAY_OF_MONTH, 22);
        Libra.set(Calendar.YEAR, year);
        Date dateLibra = Libra.getTime();
        Calendar Scorpio = (Calendar) selectedDate.clone();
        Scorpio.set(Calendar.MONTH, 9);
        Scorpio.set(Calendar.DAY_OF_MONTH, 24);
        Scorpio.set(Calendar.YEAR, year);
        Date dateScorpio = Scorpio.getTime();
        Calendar Sagittarius = (Calendar) selectedDate.clone();
        Sagittarius.set(Calendar.MONTH, 10);
        Sagittarius.set(Calendar.DAY_OF_MONTH, 22);
        Sagittarius.set(Calendar.YEAR, year);
        Date dateSagittarius = Sagittarius.getTime();
        Calendar Capricorn = (Calendar) selectedDate.clone();
        Capricorn.set(Calendar.MONTH, 11);
        Capricorn.set(Calendar.DAY_OF_MONTH, 22);
        Capricorn.set(Calendar.YEAR, year);
        Date dateCapricorn = Capricorn.getTime();
        Calendar Aquarius = (Calendar) selectedDate.clone();
        Aquarius.set(Calendar.MONTH, 0);
        Aquarius.set(Calendar.DAY_OF_MONTH, 20);
        Aquarius.set(Calendar.YEAR, year);
        Date dateAquarius = Aquarius.getTime();
        Calendar Pisces = (Calendar) selectedDate.clone();
        Pisces.set(Calendar.MONTH, 1);
        Pisces.set(Calendar.DAY_OF_MONTH, 19);
        Pisces.set(Calendar.YEAR, year);
        Date datePisces = Pisces.getTime();

        // Each branch tests a half-open range, from one boundary inclusive to the next boundary
        // exclusive. For example, April 19 falls in Aries, while April 20 equals dateTaurus and
        // falls in Taurus.
        if (((date.after(dateAries)) || (date.equals(dateAries)))
                && (date.before(dateTaurus))) {
            ZODIAC_SIGN = "Aries";
            ZODIAC_SIGN_MYANMAR = "meittha";
            imageView_selected_zodiac.setImageResource(R.drawable.aries);

        } else if (((date.after(dateTaurus)) || (date
                .equals(dateTaurus)))
                && (date.before(dateGemini))) {
            ZODIAC_SIGN = "Taurus";
            ZODIAC_SIGN_MYANMAR = "pyeittha";
            imageView_selected_zodiac.setImageResource(R.drawable.taurus);

        } else if (((date.after(dateGemini)) || (date
                .equals(dateGemini)))
                && (date.before(dateCancer))) {
            ZODIAC_SIGN = "Gemini";
            ZODIAC_SIGN_MYANMAR = "mehton";


            imageView_selected_zodiac.setImageResource(R.drawable.gemini);
        } else if (((date.after(dateCancer)) || (date
                .equals(dateCancer)))
                && (date.before(dateLeo))) {
            ZODIAC_SIGN = "Cancer";
            ZODIAC_SIGN_MYANMAR = "karakat";


            imageView_selected_zodiac.setImageResource(R.drawable.cancer);
        } else if (((date.after(dateLeo)) || (date
                .equals(dateLeo)))
                && (date.before(dateVirgo))) {
            ZODIAC_SIGN = "Leo";
            ZODIAC_SIGN_MYANMAR = "thein";


            imageView_selected_zodiac.setImageResource(R.drawable.leo);
        } else if (((date.after(dateVirgo)) || (date
                .equals(dateVirgo)))
                && (date.before(dateLibra))) {
            ZODIAC_SIGN = "Virgo";
            ZODIAC_SIGN_MYANMAR = "kan";

            imageView_selected_zodiac.setImageResource(R.drawable.virgo);
        } else if (((date.after(dateLibra)) || (date
                .equals(dateLibra)))
                && (date.before(dateScorpio))) {
            ZODIAC_SIGN = "Libra";
            ZODIAC_SIGN_MYANMAR = "tu";


            imageView_selected_zodiac.setImageResource(R.drawable.libra);
        } else if (((date.after(dateScorpio)) || (date
                .equals(dateScorpio)))
                && (date.before(dateSagittarius))) {
            ZODIAC_SIGN = "Scorpio";
            ZODIAC_SIGN_MYANMAR = "byeissa";


            imageView_selected_zodiac.setImageResource(R.drawable.scorpio);
        } else if (((date.after(dateSagittarius)) || (date
                .equals(dateSagittarius)))
                && (date.before(dateCapricorn))) {
            ZODIAC_SIGN = "Sagittarius";
            ZODIAC_SIGN_MYANMAR = "danu";


            imageView_selected_zodiac.setImageResource(R.drawable.sagittarius);
        } else if (((date.after(dateCapricorn)) || (date
                .equals(dateCapricorn)))
                && (date.before(dateAquarius))) {
            ZODIAC_SIGN = "Capricorn";
            ZODIAC_SIGN_MYANMAR = "makara";


            imageView_selected_zodiac.setImageResource(R.drawable.capricorn);
        } else if (((date.after(dateAquarius)) || (date
                .equals(dateAquarius)))
                && (date.before(datePisces))) {
            ZODIAC_SIGN = "Aquarius";
            ZODIAC_SIGN_MYANMAR = "kon";


            imageView_selected_zodiac.setImageResource(R.drawable.aqua);
        } else if (((date.after(datePisces)) || (date
                .equals(datePisces)))
                && (date.before(dateAries))) {
            ZODIAC_SIGN = "Pisces";
            ZODIAC_SIGN_MYANMAR = "mein";


            imageView_selected_zodiac.setImageResource(R.drawable.pisces);
        } else {
            ZODIAC_SIGN = "Capricorn";
            ZODIAC_SIGN_MYANMAR = "makara";


            imageView_selected_zodiac.setImageResource(R.drawable.capricorn);
        }


///////////////////////// DAY OF THE WEEK /////////////////////////////////////


        switch (nameOfDay) {
            // Calendar.DAY_OF_WEEK numbers Sunday as 1 through Saturday as 7, which is the order
            // of these cases.
            case 1:
                DAY_OF_BIRTH = "Sunday";
                imageView_selected_day.setImageResource(R.drawable.sun);
                break;

            case 2:
                DAY_OF_BIRTH = "Monday";
                imageView_selected_day.setImageResource(R.drawable.mon);

                break;

            case 3:
                DAY_OF_BIRTH = "Tuesday";
                imageView_selected_day.setImageResource(R.drawable.tue);

                break;

            case 4:
                DAY_OF_BIRTH = "Wednesday";
                imageView_selected_day.setImageResource(R.drawable.wed);

                break;

            case 5:
                DAY_OF_BIRTH = "Thursday";
                imageView_selected_day.setImageResource(R.drawable.thu);

                break;

            case 6:
                DAY_OF_BIRTH = "Friday";
                imageView_selected_day.setImageResource(R.drawable.fri);

                break;

            case 7:
                DAY_OF_BIRTH = "Saturday";
                imageView_selected_day.setImageResource(R.drawable.sat);

                break;

        }

        // The field and image already say Wednesday at this point, so they only change if the user
        // taps the Rahu option in the popup.
        if (DAY_OF_BIRTH.equals("Wednesday")) {

            showPopUp();

        }

        // The preview panel is revealed only after both the sign and day images have been set.
        linearLayout_selected_data.setVisibility(View.VISIBLE);

    }

    /**
     * Both click listeners are set again on every call, replacing those from any earlier open;
     * either choice writes DAY_OF_BIRTH, which doInBackground later reads. The isShowing check
     * keeps a second show call off an open dialog.
     */
    private void showPopUp() {
        ImageView img_wed = (ImageView) dialog_day_picker.findViewById(R.id.img_dialog_wed);
        img_wed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DAY_OF_BIRTH = "Wednesday";
                imageView_selected_day.setImageResource(R.drawable.wed);
                dialog_day_picker.cancel();
            }
        });


        ImageView img_rahu = (ImageView) dialog_day_picker.findViewById(R.id.img_dialog_rahu);
        img_rahu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DAY_OF_BIRTH = "Rahu";
                imageView_selected_day.setImageResource(R.drawable.rahu);
                dialog_day_picker.cancel();
            }
        });

        if (!dialog_day_picker.isShowing())
            dialog_day_picker.show();
    }

    /**
     * Checks only the name and date of birth again; the phone check happens in onClick before this
     * is called. With no network, an error dialog is shown instead and no request is made.
     */
    private void callRegisterAPI() {

        if ((!TextUtils.isEmpty(USER_NAME)) && (!TextUtils.isEmpty(USER_DOB))
                ) {
            if (NetworkUtil.haveNetworkConnection(getApplicationContext())) {
                // An AsyncTask instance can run only once, so each submit creates a new one.
                callwebservice cs = new callwebservice();
                cs.execute();
            } else {
                DialogManager.showCustCancelDialog(RegisterDetailsActivity.this,
                        getResources().getString(R.string.MY_no_internet));
            }
        }

    }


    /**
     * Builds a new dialog on each open, with all three pickers preset to today's date. This dialog
     * can be cancelled, unlike the others.
     */
    private void callDOBPopup() {

        dialog_date = new Dialog(this);
        dialog_date.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_date.setContentView(R.layout.custom_dialog_dob);
        dialog_date.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog_date.setCancelable(true);


        final NumberPicker numberPicker_day = (NumberPicker) dialog_date.findViewById(R.id.np_date_custom);
        // Allows 1–31 for every month. The parse below is lenient by default, so 2021, 2, 31 rolls
        // over to 2021-03-03 instead of failing.
        numberPicker_day.setMaxValue(31);
        numberPicker_day.setMinValue(1);
        numberPicker_day.setValue(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));


        final NumberPicker numberPicker_month = (NumberPicker) dialog_date.findViewById(R.id.np_month_custom);
        numberPicker_month.setMaxValue(12);
        numberPicker_month.setMinValue(1);
        numberPicker_month.setValue(Calendar.getInstance().get(Calendar.MONTH) + 1);


        final NumberPicker numberPicker_year = (NumberPicker) dialog_date.findViewById(R.id.np_year_custom);
        // Years run from 100 years ago up to the current year.
        numberPicker_year.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
        numberPicker_year.setMinValue(Calendar.getInstance().get(Calendar.YEAR) - 100);
        numberPicker_year.setValue(Calendar.getInstance().get(Calendar.YEAR));

        Button button_ok = (Button) dialog_date.findViewById(R.id.btn_ok_custom);

        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Parts are not zero-padded, e.g. "1990-3-5"; SimpleDateFormat still parses
                // single-digit month and day with the "MM" and "dd" patterns.
                String selected_date = numberPicker_year.getValue() + "-" + numberPicker_month.getValue() + "-" + numberPicker_day.getValue();
                try {

                    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Date selected = dateFormatter.parse(selected_date);
                    // Formatting now and parsing it back drops the time of day, giving today's
                    // midnight. A birth date of today is therefore accepted and only future dates
                    // are rejected.
                    Date current = dateFormatter.parse(dateFormatter.format(new Date()));

                    Log.e("date comparison", selected.toString() + " = : = " + current.toString());


                    if (selected.after(current)) {
                        Toast.makeText(getApplicationContext(), "Please select a valid date!", Toast.LENGTH_SHORT).show();
                    } else {

                        // Writes the padded form, e.g. "1990-03-05", which becomes USER_DOB on
                        // submit.
                        editText_dob.setText(dateFormatter.format(selected.getTime()));
                        callDataShow(toCalendar(selected), numberPicker_year.getValue());
                        dialog_date.dismiss();
                    }
                } catch (Exception e) {
                    // A parse failure is only logged; the dialog stays open and no fields change.
                    e.printStackTrace();
                }
            }
        });

        dialog_date.show();
    }

    /**
     * Wraps a Date in a Calendar for the default time zone and locale so that callDataShow can
     * read DAY_OF_WEEK and clone it.
     */
    public static Calendar toCalendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_dob_register_details:

                // Hides the soft keyboard, if a view has focus, before the picker dialog opens
                // over the form.
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                callDOBPopup();
                break;

            case R.id.btn_subscribe_register_details:

                // Values are trimmed, so input made only of spaces counts as empty, and all three
                // fields are required.
                USER_NAME = editText_name.getText().toString().trim();
                USER_DOB = editText_dob.getText().toString().trim();
                USER_PHONE = editText_phone.getText().toString().trim();

                if ((!USER_NAME.equals("")) && (!USER_DOB.equals(""))
                        && (!USER_PHONE.equals(""))
                        ) {

                    callRegisterAPI();

                } else {
                    DialogManager.showCustDialog(RegisterDetailsActivity.this,
                            getResources().getString(R.string.MY_reqd_fields_missing));
                }

                break;

            case R.id.txt_country_register_details:

                View view_country = this.getCurrentFocus();
                if (view_country != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view_country.getWindowToken(), 0);
                }

                // The country list is shown only when names and codes have equal lengths, since
                // the item click indexes codes by the row position of the names.
                if (Constants.country_names.length == Constants.country_codes.length) {

                    dialog_country_codes.show();

                } else {
                    Log.e("Country code error!", "size mismatch\n" + Constants.country_codes.length + " " + Constants.country_names.length);
                }

                break;
        }
    }


    /**
     * This inner, non-static task reads and writes the enclosing activity's fields. The request
     * runs on a background thread, and the dialogs and preferences are handled on the UI thread.
     */
    class callwebservice extends AsyncTask<Void, Void, String> {


        public callwebservice() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown before the request starts; onPostExecute dismisses it on every path through
            // its try block.
            dialog_progress.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            StringBuilder output = new StringBuilder();
            try {


                // A previous attempt may already have lower-cased the value
                if (DAY_OF_BIRTH.equalsIgnoreCase("Rahu")) {
                    DAY_OF_BIRTH = "rahu";
                } else {

                    // Keeps the first three letters in lower case, e.g. "Wednesday" gives "wed". A
                    // value shorter than three characters makes substring throw, which sends
                    // control to the catch and gives an empty result.
                    DAY_OF_BIRTH = DAY_OF_BIRTH.trim().substring(0, 3).toLowerCase();
                }

                Log.e("day of birth", DAY_OF_BIRTH);
                Calendar calendar = Calendar.getInstance();
                // Locale.US keeps ASCII digits. "HH" is the 0–23 hour, so midnight prints as 00.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                String request_date = format.format(calendar.getTime());

                URL url = new URL(URLDetails.URL_REGISTER);

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // setDoOutput lets getOutputStream below send the form body with the POST.
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Both connecting and reading the response time out after 15 s.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);


                // appendQueryParameter percent-encodes each value, so names with spaces or
                // non-ASCII text stay intact in the body.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("name", USER_NAME)
                        .appendQueryParameter("dob", USER_DOB)
                        .appendQueryParameter("phone", USER_PHONE)
                        .appendQueryParameter("countrycode", COUNTRY_CODES)
                        .appendQueryParameter("device_id", DEVICE_ID)
                        .appendQueryParameter("zodiac_sign", ZODIAC_SIGN_MYANMAR)
                        .appendQueryParameter("day_of_birth", DAY_OF_BIRTH)
                        .appendQueryParameter("request_date", request_date);

                // The encoded query, in the form name=…&dob=…, is sent as the request body rather
                // than in the URL.
                String query = builder.build().getEncodedQuery();


                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                // HttpURLConnection throws from getInputStream when the server returns an error
                // status, which also lands in the catch below. The reader uses the platform's
                // default charset.
                BufferedReader br = new BufferedReader(new InputStreamReader((connection.getInputStream())));

                StringBuilder responseOutput = new StringBuilder();
                String line;
                // readLine drops line breaks, so a multi-line reply is joined into one string;
                // JSON parsing does not depend on those breaks.
                while ((line = br.readLine()) != null) {
                    responseOutput.append(line);
                }
                br.close();
                output.append(responseOutput.toString());


            } catch (Exception e) {
                // Any failure in connecting, writing or reading leaves output empty, which
                // onPostExecute then fails to parse as JSON.
                e.printStackTrace();

            }


            return output.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Log.e("Server response", result);

                // Dismissed before parsing, so the spinner closes even when the JSON is invalid
                // and the catch runs.
                dialog_progress.dismiss();

                JSONObject register_response = new JSONObject(result).getJSONObject("register_response");

                String errorCode = register_response.getString("errorCode");


                // errorCode is compared as a string. "1000" stores the session and moves on;
                // "1001" shows a fixed resource string; any other code shows the server's own
                // message.
                if (errorCode.equals("1000")) {

                    String user_id = register_response.getString("user_id");

                    // All values are stored as strings, with account_active set to "false" and
                    // server_date set to empty. apply writes asynchronously, so the new activity
                    // starting below may run before the write reaches disk.
                    SharedPreferences.Editor editor = getSharedPreferences("SZB_PREF", MODE_PRIVATE).edit();
                    editor.putString("user_id", user_id);
                    editor.putString("device_id", DEVICE_ID);
                    editor.putString("account_active", "false");
                    editor.putString("server_date", "");
                    editor.apply();

                    Log.e("shared_pref_success", user_id + " " + DEVICE_ID);

                    startActivity(new Intent(RegisterDetailsActivity.this, PaymentModeSelectionActivity.class));
                    // Finishes the activity held by LandingActivity.TAG, if it still lives, as well
                    // as this one, so back does not return to registration.
                    if (LandingActivity.TAG != null) LandingActivity.TAG.finish();
                    finish();

                } else if (errorCode.equals("1001")) {

                    // The value is discarded, but getString still throws if "message" is missing,
                    // which routes to the generic error dialog.
                    register_response.getString("message");


                    DialogManager.showCustDialog(RegisterDetailsActivity.this,
                            getResources().getString(R.string.MY_user_exists));

                } else {
                    String message = register_response.getString("message");


                    DialogManager.showCustDialog(RegisterDetailsActivity.this,
                            message);
                }


            } catch (Exception e) {
                // Catches an empty or invalid body, a missing register_response object or a
                // missing key, and offers a cancel-style dialog.
                Log.e("error in server", "error : " + e.getMessage());
                DialogManager.showCustCancelDialog(RegisterDetailsActivity.this, "Error in server!\nTry again later!");
            }
        }
    }


}
