/*
 * Tests the registration screen reached from the landing screen. It covers the birth-date dialog
 * and what it derives (the sign in two forms and the day of birth), the country picker, the form
 * checks and the outcome of submitting over HTTP. Each test gets a new RegisterServer, whose base
 * URL prepareHost writes into every URLDetails endpoint. Tests that need a different answer start
 * their own HttpServer through serve, which repoints the endpoints again. The answer to a submit
 * arrives later, so submitAndWait polls for an alert dialog or for the activity finishing while
 * draining the main looper.
 */
package vmg.mtk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vmg.mtk.common.Constants;
import vmg.mtk.server.RegisterServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private RegisterServer server;
    private RegisterDetailsActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new RegisterServer(0);
        // Only the scheme and host of each URLDetails field are replaced, so the endpoint paths
        // reach this server unchanged.
        StartApp.prepareHost(server.baseUrl());
        // registration finishes the landing screen, so it is opened first, as the app does
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // Going through the subscribe button uses the intent the landing screen builds and leaves
        // a landing instance for registration to finish.
        landing.findViewById(R.id.btn_subscribe_landing).performClick();
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(RegisterDetailsActivity.class.getName(), next.getComponent().getClassName());
        activity = Robolectric.buildActivity(RegisterDetailsActivity.class, next).setup().get();
    }

    @After
    public void tearDown() {
        // Stops the per-test server; servers from serve are stopped in their own tests' finally
        // blocks.
        server.stop();
    }

    /**
     * Months are 1-based here: pickDate(1990, 4, 21) shows "1990-04-21". The picker values are set
     * directly, and clicking OK is where the date is checked and the sign and weekday are derived.
     */
    private void pickDate(int year, int month, int day) {
        activity.findViewById(R.id.txt_dob_register_details).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.np_year_custom)).setValue(year);
        ((NumberPicker) dialog.findViewById(R.id.np_month_custom)).setValue(month);
        ((NumberPicker) dialog.findViewById(R.id.np_date_custom)).setValue(day);
        dialog.findViewById(R.id.btn_ok_custom).performClick();
    }

    private void fill(String name, String phone) {
        ((EditText) activity.findViewById(R.id.txt_name_register_details)).setText(name);
        ((EditText) activity.findViewById(R.id.txt_phone_register_details)).setText(phone);
        // Every fill uses 21 April 1990, a Saturday, so no Wednesday dialog opens before the
        // submit.
        pickDate(1990, 4, 21);
    }

    private String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has been shown, which submitAndWait reads as no answer yet.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Submits, then waits for the answer from the stand-in to reach the main thread. */
    private void submitAndWait() throws InterruptedException {
        activity.findViewById(R.id.btn_subscribe_register_details).performClick();
        // Polls at most 200 times at 50 ms, about ten seconds, and stops at the first alert dialog
        // or finish. Each pass idles the main looper so results posted from other threads run. On
        // timeout it returns quietly, and the caller's assertions fail instead.
        for (int i = 0; i < 200 && latestDialogMessage() == null && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void birthDateSetsSignAndWeekday() {
        pickDate(1990, 4, 21); // a Saturday
        assertEquals("1990-04-21", ((EditText) activity.findViewById(R.id.txt_dob_register_details)).getText().toString());
        // 21 April falls after 19 April, the last Aries day pinned below, so Taurus is expected.
        assertEquals("Taurus", activity.ZODIAC_SIGN);
        assertEquals("pyeittha", activity.ZODIAC_SIGN_MYANMAR);
        assertEquals("Saturday", activity.DAY_OF_BIRTH);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_selected_data_register_details).getVisibility());
    }

    @Test
    public void signBoundariesAcrossTheYear() {
        // The same activity is reused, so each OK must overwrite the sign. 3/21 and 4/19 pin both
        // ends of Aries, and 1/10 with 12/25 show Capricorn spans the new year.
        pickDate(1990, 3, 21); // a sign's first day belongs to that sign
        assertEquals("Aries", activity.ZODIAC_SIGN);
        pickDate(1990, 4, 19);
        assertEquals("Aries", activity.ZODIAC_SIGN);
        pickDate(1990, 1, 10);
        assertEquals("Capricorn", activity.ZODIAC_SIGN);
        pickDate(1990, 2, 18);
        assertEquals("Aquarius", activity.ZODIAC_SIGN);
        pickDate(1990, 3, 1);
        assertEquals("Pisces", activity.ZODIAC_SIGN);
        pickDate(1990, 12, 25);
        assertEquals("Capricorn", activity.ZODIAC_SIGN);
    }

    @Test
    public void wednesdayAsksWednesdayOrRahu() {
        // A Wednesday opens a second dialog; clicking the Rahu image sets DAY_OF_BIRTH to "Rahu"
        // and closes that dialog.
        pickDate(1990, 4, 18); // a Wednesday
        Dialog dayPicker = ShadowDialog.getLatestDialog();
        assertTrue(dayPicker.isShowing());
        dayPicker.findViewById(R.id.img_dialog_rahu).performClick();
        assertEquals("Rahu", activity.DAY_OF_BIRTH);
        assertFalse(dayPicker.isShowing());
    }

    @Test
    public void futureDateIsRefused() {
        // Picks 31 December of the current year, which is in the future on every day but the last
        // of the year, hence the early return.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        activity.findViewById(R.id.txt_dob_register_details).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.np_year_custom)).setValue(thisYear);
        ((NumberPicker) dialog.findViewById(R.id.np_month_custom)).setValue(12);
        ((NumberPicker) dialog.findViewById(R.id.np_date_custom)).setValue(31);
        dialog.findViewById(R.id.btn_ok_custom).performClick();
        if (Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER
                && Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 31) {
            return; // today is the last day of the year: nothing later can be picked
        }
        // A refused date shows the toast, keeps the picker open and leaves the field empty.
        assertEquals("Please select a valid date!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("", ((EditText) activity.findViewById(R.id.txt_dob_register_details)).getText().toString());
    }

    @Test
    public void countryPickFillsTheFieldAndIsSent() throws Exception {
        activity.findViewById(R.id.txt_country_register_details).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list_country_codes);
        // Clicks item 1 with position and id 1; both country_names[1] in the field and
        // country_codes[1] in the request are expected, so the two arrays share indices.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(Constants.country_names[1], ((EditText) activity.findViewById(R.id.txt_country_register_details)).getText().toString());
        assertFalse(dialog.isShowing());

        String[] sent = new String[1];
        HttpServer capture = serve(exchange -> {
            sent[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Answers 200 with no body (length -1); the test needs only the captured request body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        try {
            fill("Aung", "0992222222");
            submitAndWait();
            // Prefixing "?" lets Uri parse the body as a query string to read countrycode.
            assertEquals("+" + Constants.country_codes[1], Uri.parse("?" + sent[0]).getQueryParameter("countrycode"));
        } finally {
            capture.stop(0);
        }
    }

    @Test
    public void emptyFieldGivesRequiredFieldsDialog() {
        ((EditText) activity.findViewById(R.id.txt_name_register_details)).setText("Aung");
        // Phone and date are left empty; the required-fields dialog appears at once, with no wait.
        activity.findViewById(R.id.btn_subscribe_register_details).performClick();
        assertEquals(activity.getString(R.string.MY_reqd_fields_missing), latestDialogMessage());
    }

    @Test
    public void noNetworkGivesNoInternetDialog() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the no-internet check stop the submit.
        shadowOf(cm).setActiveNetworkInfo(null);
        fill("Aung", "0991234567");
        activity.findViewById(R.id.btn_subscribe_register_details).performClick();
        assertEquals(activity.getString(R.string.MY_no_internet), latestDialogMessage());
    }

    @Test
    public void newRegistrationSavesPreferencesAndOpensPaymentModes() throws Exception {
        fill("Aung", "0991234567");
        submitAndWait();
        assertNull(latestDialogMessage());
        SharedPreferences prefs = activity.getSharedPreferences("SZB_PREF", Context.MODE_PRIVATE);
        assertEquals("1", prefs.getString("user_id", null));
        // Equals the telephony device id that prepareHost sets.
        assertEquals("490154203237518", prefs.getString("device_id", null));
        assertEquals("false", prefs.getString("account_active", null));
        assertEquals("", prefs.getString("server_date", null));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentModeSelectionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Registration finishes both its own screen and the landing screen.
        assertTrue(LandingActivity.TAG.isFinishing());
        // the screen a registration opens shows its layout, as does the subscription-code screen
        assertShowsLayout(Robolectric.buildActivity(PaymentModeSelectionActivity.class, next).setup().get());
        assertShowsLayout(Robolectric.buildActivity(SubscriptionCodeActivity.class).setup().get());
    }

    @Test
    public void samePhoneAgainGivesUserExistsDialog() throws Exception {
        // Registers the phone first, so the same phone submitted again must give the user-exists
        // dialog and keep the screen open.
        server.register(form("0997654321"));
        fill("Aung", "0997654321");
        submitAndWait();
        assertEquals(activity.getString(R.string.MY_user_exists), latestDialogMessage());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void answerThatIsNotJsonGivesServerErrorDialog() throws Exception {
        // An HTML body with status 200 must give the fixed server-error text.
        HttpServer broken = serve(exchange -> {
            byte[] body = "<html>Service unavailable</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        try {
            fill("Aung", "0991111111");
            submitAndWait();
            assertEquals("Error in server!\nTry again later!", latestDialogMessage());
        } finally {
            broken.stop(0);
        }
    }

    /** Starts a server on a free port with the given handler and points the app at it. */
    private static HttpServer serve(HttpHandler handler) throws Exception {
        // Port 0 lets the system choose a free port, read back with getAddress().getPort(); the
        // context "/" catches every path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        StartApp.prepareHost("http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    private static void assertShowsLayout(Activity screen) {
        // Exactly one child under content means the activity set its layout.
        assertEquals(1, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
    }

    private static Map<String, String> form(String phone) {
        Map<String, String> form = new HashMap<>();
        // Every other field is filled with "x"; only the phone is real, to match the phone the
        // test then submits.
        for (String field : new String[]{"name", "dob", "countrycode", "device_id", "zodiac_sign", "day_of_birth", "request_date"}) {
            form.put(field, "x");
        }
        form.put("phone", phone);
        return form;
    }
}
