/*
 * Lists installment banks by name and also holds PaymentUtils, a set of static helpers for flags,
 * amounts, HMAC signing, logging, form checks and card masking. The bank list keeps one title view
 * per row in a BankHolder tag and rebinds it on every getView call. The helpers keep no state
 * besides a lazily built table of decimal places per currency code, which is filled on the first
 * formatAmount call and shared by later calls.
 */
package com.garrovo.my2c2psdk.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.model.Bank;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class BankAdapter extends BaseAdapter {
    private ArrayList<Bank> banks;
    private Context mContext;

    public BankAdapter(Context context, ArrayList<Bank> banks) {
        this.banks = banks;
        this.mContext = context;
    }

    @Override
    public final int getCount() {
        return this.banks.size();
    }

    @Override
    public final Object getItem(int index) {
        return this.banks.get(index);
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        BankHolder holder;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Only a title is bound; the bank row layout has no icon, unlike the agent rows.
            view = layoutInflater.inflate(R.layout.row_my2c2p_payment_installment_bank_options, parent, false);
            holder = new BankHolder();
            holder.titleView = (TextView) view.findViewById(R.id.tv_payment_install_option_title);
            view.setTag(holder);
        } else {
            holder = (BankHolder) view.getTag();
        }
        holder.titleView.setText(this.banks.get(position).getName());
        return view;
    }

    public final class BankHolder {
        TextView titleView;
    }

    /**
     * Static helpers for amounts, signing, validation and card display.
     */
    public static final class PaymentUtils {
        private static HashMap<String, String> codeTypes;

        /**
         * Resolves the flag by turning the lowercased code into a drawable resource name; an
         * unknown name gives id 0, getDrawable then throws, and the catch returns null, as it also
         * does for a null code.
         */
        public static Drawable getFlagDrawable(Context context, String currencyCode) {
            Drawable d = null;
            try {
                // "do" is a Java keyword, so its drawable is named "do_"
                if (currencyCode.equalsIgnoreCase("do")) {
                    currencyCode = "do_";
                }
                Resources resources = context.getResources();
                d = resources.getDrawable(resources.getIdentifier(currencyCode.toLowerCase(), "drawable", context.getPackageName()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return d;
        }

        public static String formatAmount(String currencyCode, double amount) {
            String formatted = null;
            if (codeTypes == null) {
                // currency codes mapped to their number of decimal places
                codeTypes = new HashMap<>();
                codeTypes.put("48", "3");
                codeTypes.put("174", "0");
                codeTypes.put("262", "0");
                codeTypes.put("360", "0");
                codeTypes.put("368", "3");
                codeTypes.put("392", "0");
                codeTypes.put("400", "3");
                codeTypes.put("410", "0");
                codeTypes.put("414", "3");
                codeTypes.put("512", "3");
                codeTypes.put("548", "0");
                codeTypes.put("600", "0");
                codeTypes.put("646", "0");
                codeTypes.put("788", "3");
                codeTypes.put("950", "0");
                codeTypes.put("952", "0");
                codeTypes.put("953", "0");
            }
            // Codes mapped to "0" print no decimals, codes mapped to any other value print three,
            // and codes not in the table print two.
            String decimals = codeTypes.get(currencyCode);
            if (decimals != null) {
                if (decimals.equals("0")) {
                    formatted = String.format(Locale.US, "%.0f", amount);
                } else {
                    formatted = String.format(Locale.US, "%.3f", amount);
                }
            } else {
                formatted = String.format(Locale.US, "%.2f", amount);
            }
            log("before format " + amount + " after format " + formatted);
            // drop the decimal point and left-pad with zeros to 12 digits
            String digits = formatted.replace(".", "");
            String padding = "";
            for (int i = 0; i < 12 - digits.length(); i++) {
                padding = padding + "0";
            }
            // For a code not in the table and amount 12.5: "12.50" becomes "1250" and then
            // "000000001250"; a mapped three-decimal code with 1.5 gives "1.500", "1500",
            // "000000001500". Digits already 12 or longer get no padding and are returned as they
            // are.
            return padding + digits;
        }

        public static String hmacSha1(String value, String key) {
            StringBuilder sb = new StringBuilder();
            try {
                // Both key and message are read as UTF-8 bytes, so the same strings always give
                // the same signature.
                SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1");
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(keySpec);
                byte[] result = mac.doFinal(value.getBytes("UTF-8"));
                for (int i = 0; i < result.length; i++) {
                    // Adding 256 to the unsigned byte gives a three-digit hex value starting with
                    // 1, and dropping that digit leaves exactly two zero-padded digits; byte 0x0a
                    // gives 266, "10a", then "0a". A SHA-1 MAC of 20 bytes yields 40 hex
                    // characters.
                    sb.append(Integer.toString((result[i] & 255) + 256, 16).substring(1));
                }
            } catch (Exception e) {
                // On failure the builder is still empty, so the method returns an empty string
                // rather than null.
                log("sha1 failed");
            }
            return sb.toString();
        }

        public static void log(String message) {
            // prefix the message with the calling class and method
            StackTraceElement e = Thread.currentThread().getStackTrace()[3];
            // Only the simple class name is kept, so a caller a.b.Foo.bar logs as "Foo.bar
            // message" under the My2c2pSDK tag.
            Log.d("My2c2pSDK", e.getClassName().substring(e.getClassName().lastIndexOf('.') + 1) + "." + e.getMethodName() + " " + message);
        }

        public static boolean isValidEmail(Object s) {
            if (s != null && s.toString().trim().length() > 0) {
                return Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$").matcher(s.toString()).matches();
            }
            return false;
        }

        public static boolean isEmpty(Object s) {
            // Whitespace-only text counts as empty, as does null.
            if (s == null || s.toString().trim().length() <= 0) {
                return true;
            }
            return false;
        }

        public static boolean isNotEmpty(Object s) {
            return !isEmpty(s);
        }

        public static boolean isYearNotPast(String year) {
            Calendar cal = Calendar.getInstance();
            int currentYear = cal.get(Calendar.YEAR);
            int parsedYear = 0;
            try {
                parsedYear = Integer.parseInt(year);
            } catch (Exception e) {
            }
            // An unparsable year leaves parsedYear at 0, so it is reported as past; the current
            // year itself counts as not past.
            return currentYear <= parsedYear;
        }

        public static boolean isExpiryDateValid(String expDate) {
            boolean valid = false;
            if (!(expDate == null || isEmpty(expDate))) {
                DateFormat formatter = new SimpleDateFormat("MMyyyy");
                formatter.setLenient(false);
                Calendar calendar = Calendar.getInstance();
                // day 0 resolves to the last day of the previous month
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 0, 23, 59, 59);
                try {
                    // The parsed text is the first day of its month at midnight, and it must not
                    // fall before the end of last month: the current month passes, last month does
                    // not. Non-lenient parsing makes month 13 a ParseException, which leaves the
                    // result false.
                    if (!formatter.parse(expDate).before(calendar.getTime())) {
                        valid = true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return valid;
        }

        public static boolean hasSpecialChar(String tData) {
            // matches() must cover the whole string, so the quoted character set is wrapped in .*
            // on both sides to find it anywhere.
            return tData.matches(".*[" + Pattern.quote("!@#$%^&*()<>") + "].*");
        }

        public static boolean isValidLuhn(String n) {
            int i = 0;
            // Reversing puts the check digit at index 0, so even indices are added as they are and
            // odd indices are doubled.
            n = new StringBuffer(n).reverse().toString();
            int oddSum = 0;
            int evenSum = 0;
            while (i < n.length()) {
                int digit = Character.digit(n.charAt(i), 10);
                if (i % 2 == 0) {
                    oddSum += digit;
                } else {
                    // Doubling then summing the two digits of the product turns 7 into 14 and then
                    // 1+4=5; for "18" the reversed "81" gives 8 plus 2, which is 10, so it passes.
                    evenSum += (digit * 2) / 10 + (digit * 2) % 10;
                }
                i++;
            }
            if ((oddSum + evenSum) % 10 == 0) {
                return true;
            }
            return false;
        }

        public static String maskCardNumber(String cardNo) {
            if (cardNo != null && cardNo.length() > 12) {
                // A 16-digit number "1234567812345678" becomes "1234********5678", and the three
                // inserts below turn it into "1234 **** **** 5678"; digits after index 12 are all
                // kept, so longer numbers show more trailing digits.
                String masked = new StringBuilder(cardNo.substring(0, 4)).append("********").append(cardNo.substring(12)).toString();
                masked = new StringBuilder(masked).insert(4, " ").toString();
                masked = new StringBuilder(masked).insert(9, " ").toString();
                cardNo = new StringBuilder(masked).insert(14, " ").toString();
            }
            // Null and numbers of 12 characters or fewer are returned unchanged.
            return cardNo;
        }
    }
}
