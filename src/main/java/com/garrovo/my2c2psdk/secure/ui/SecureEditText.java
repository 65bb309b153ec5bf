/*
 * A card-entry text field that hides its contents from callers and encrypts them for a payment
 * request. The typed text lives in the base EditText buffer and is reached only through
 * getTrimmedText, while getText, getEditableText and text watchers are overridden so outside code
 * sees nothing. The input connection still edits the real buffer. Validators read that buffer and
 * return a localized error string, or null when the input passes. getSecureText encrypts the text
 * with a random ten-character passphrase using OpenSSL-style salted AES, then wraps the passphrase
 * with an RSA public key chosen by setIsProductionMode, which must be set before encryption.
 */
package com.garrovo.my2c2psdk.secure.ui;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.adapter.BankAdapter.PaymentUtils;
import com.garrovo.my2c2psdk.cores.My2c2pConfig;
import com.garrovo.my2c2psdk.model.IppBankOptions;
import com.garrovo.my2c2psdk.model.Options;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * @hide
 */
public class SecureEditText extends EditText {
    /**
     * Indices into the list from getSecureText for a non-hosted field: slot 0 holds the encrypted
     * text and slot 1 the RSA-wrapped passphrase.
     */
    public static final int ENCRYPTED_KEY = 1;
    public static final int ENCRYPTED_TEXT = 0;
    /**
     * Indices for the hosted-pay list built from an MMYY expiry field: month ciphertext, its key,
     * year ciphertext, its key. Both key slots hold the same wrapped passphrase.
     */
    public static final int ENCRYPTED_MONTH_TEXT = 0;
    public static final int ENCRYPTED_MONTH_KEY = 1;
    public static final int ENCRYPTED_YEAR_TEXT = 2;
    public static final int ENCRYPTED_YEAR_KEY = 3;

    public static final String HOSTED_PAY_ENCRYPTED_TEXT = "encrypted";
    public static final String HOSTED_PAY_ENCRYPTED_KEY = "key";
    public static final String HOSTED_PAY_CARD_NUMBER_KEY = "cardnumber";
    public static final String HOSTED_PAY_YEAR_KEY = "year";
    public static final String HOSTED_PAY_MONTH_KEY = "month";
    public static final String HOSTED_PAY_CVV_KEY = "cvv";

    /**
     * Shared by every instance; it supplies both the 8-byte salts and the passphrase characters.
     */
    private static final Random secureRandom = new SecureRandom();
    /**
     * Passed explicitly to the PBE lookups because the OpenSSL-style algorithm name is a
     * BouncyCastle name; the RSA calls use the platform's default providers.
     */
    private static final Provider provider = new BouncyCastleProvider();
    /**
     * Defaults to false, so the non-production key is used until setIsProductionMode(true) is
     * called.
     */
    private boolean isProductionMode = false;

    public SecureEditText(Context context) {
        super(context);
        init();
    }

    public SecureEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SecureEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SecureEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Accepts an MMYY string whose month is the current month or later. The calendar is set to day
     * 0 of the current month, which rolls back to the last day of the previous month at 23:59:59,
     * and the parsed expiry is the first of its month. With a current month of May 2024, 0524
     * gives 1 May 2024 and passes, while 0424 gives 1 April and fails. Parse errors, including
     * out-of-range fields under non-lenient parsing, leave the result false.
     */
    private static boolean isExpiryValid(String date) {
        boolean result = false;
        if (date != null && !PaymentUtils.isEmpty(date)) {
            SimpleDateFormat sdf = new SimpleDateFormat("MMyyyy");
            sdf.setLenient(false);
            Calendar cr = Calendar.getInstance();
            int year = cr.get(Calendar.YEAR);
            int month = cr.get(Calendar.MONTH);
            cr.set(year, month, 0, 23, 59, 59);
            try {
                // Builds, for example, "05" + "2024" = "052024" to match the MMyyyy pattern.
                Date date1 = sdf.parse(getExpiryMonth(date) + getExpiryYear(date));
                if (!date1.before(cr.getTime())) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * method to initialize the instance, called from each constructor.
     */
    private void init() {
        // Below API 11 there is no selection action mode, so the context-menu listener is used
        // instead; otherwise the callback refuses to create the cut/copy/paste mode.
        if (Build.VERSION.SDK_INT < 11) {
            setOnCreateContextMenuListener(new SecureContextMenuListener());
        } else {
            setCustomSelectionActionModeCallback(new NoOpActionModeCallback());
        }
        setLongClickable(false);
        // Stored in the package-visible field so SecureTouchListener can feed it every touch
        // event.
        gestureDetector = new GestureDetector(getContext(), new NoOpGestureListener());
        gestureDetector.setOnDoubleTapListener(new SecureDoubleTapListener());
        setOnTouchListener(new SecureTouchListener(this));
    }

    /**
     * convert card no into encrypted format with key
     */
    public ArrayList<String> getSecureText(boolean isHostedPay) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String encryptedText;
        String encryptionKey;
        ArrayList<String> encryptedList;

        if (isHostedPay) {
            encryptedList = new ArrayList<>();
            // One passphrase and one RSA wrap serve both the month and the year, so the same
            // wrapped key is added twice.
            encryptionKey = generateRandomString();
            String encryptedEncryptionKey = encryptWithRsa(encryptionKey);

            if (validateExpiryDate() == null) {
                // For input "0526" the month is "05" and the year below becomes "2026".
                String month = getExpiryMonth(getTrimmedText());
                String expiryMonth = encrypt(encryptionKey, month);
                encryptedList.add(expiryMonth);
                encryptedList.add(encryptedEncryptionKey);

                String year = getExpiryYear(getTrimmedText());
                String expiryYear = encrypt(encryptionKey, year);
                encryptedList.add(expiryYear);
                encryptedList.add(encryptedEncryptionKey);
            }
        } else {
            encryptedList = new ArrayList<>();
            encryptionKey = generateRandomString();
            encryptedText = encrypt(encryptionKey, getTrimmedText());
            // encrypt returns an empty string for empty input, so the key is wrapped and added
            // only when there is ciphertext.
            if (!PaymentUtils.isEmpty(encryptedText)) {
                String encryptedEncryptionKey = encryptWithRsa(encryptionKey);
                encryptedList.add(encryptedText);
                encryptedList.add(encryptedEncryptionKey);
            }
        }

        return encryptedList;
    }

    /**
     * spongeCastle encryption (PBEWITHMD5AND256BITAES-CBC-OPENSSL)
     */
    private static String encrypt(final String key, final String data) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (!PaymentUtils.isEmpty(data)) {
            byte[] saltBytes = new byte[8];
            secureRandom.nextBytes(saltBytes);

            PBEKeySpec pbeKeySpec = new PBEKeySpec(key.toCharArray());
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBEWITHMD5AND256BITAES-CBC-OPENSSL", provider);
            AlgorithmParameterSpec paramSpec = new PBEParameterSpec(saltBytes, 0);
            Cipher cipher = Cipher.getInstance("PBEWITHMD5AND256BITAES-CBC-OPENSSL", provider);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeyFactory.generateSecret(pbeKeySpec), paramSpec);
            byte[] encryptedData = cipher.doFinal(data.getBytes("UTF-8"));

            // The extra capacity of 16 covers the 8-byte marker plus the 8-byte salt.
            ByteArrayOutputStream os = new ByteArrayOutputStream(encryptedData.length + 16);
            os.write("Salted__".getBytes("UTF-8"));
            os.write(saltBytes);
            os.write(encryptedData);
            // Base64.DEFAULT wraps lines, so newlines are stripped to give a single-line value.
            return Base64.encodeToString(os.toByteArray(), Base64.DEFAULT).replace("\n", "");
        }
        return "";
    }

    /**
     * this just returns an empty string so we can not retrieve the user input string
     */
    @Override
    public Editable getText() {
        return new SpannableStringBuilder("");
    }

    /**
     * this just returns null so we can not retrieve the user input string
     */
    @Override
    public Editable getEditableText() {
        // Returns null rather than an empty Editable, so code calling this must handle null.
        return null;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // stub
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public boolean isSuggestionsEnabled() {
        return false;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        SecureInputConnection secureInputConnection = new SecureInputConnection(this, super.getText());
        outAttrs.actionLabel = null;
        outAttrs.inputType = getInputType();
        outAttrs.imeOptions = EditorInfo.IME_ACTION_NONE;
        return secureInputConnection;
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // stub
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        // stub
    }

    /**
     * The only path to the real content; leading and trailing spaces are removed before validation
     * or encryption.
     */
    private String getTrimmedText() {
        return super.getText().toString().trim();
    }

    /**
     * helper method to get the trimmed text length without calling getText
     */
    public int getTextLength() {
        return getTrimmedText().length();
    }

    /**
     * Builds a ten-character passphrase from the 76-character alphabet. nextInt(76) gives an index
     * from 0 to 75, so every character is reachable.
     */
    private static String generateRandomString() {
        int size = 10;
        int Low = 0;
        int High = 76;
        String characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!@#$%^&*()-+=_";
        Random r = secureRandom;
        String rndString = "";
        for (int i = 0; i < size; i++)
            rndString += characters.charAt(r.nextInt(High - Low));
        return rndString;
    }

    /**
     * Wraps the passphrase with the hosted-pay RSA public key from My2c2pConfig, picking the
     * production or non-production key from isProductionMode. The key text is Base64 of an X.509
     * SubjectPublicKeyInfo, the padding is PKCS#1 v1.5, and the output is single-line Base64. The
     * passphrase is ASCII, so getBytes with the default charset gives the same bytes on any
     * device.
     */
    private String encryptWithRsa(String stringToEncrypt) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String privateKeyStr;
        if (isProductionMode) {
            privateKeyStr = My2c2pConfig.getInstance(getContext()).publicKeyHostedPayProd;
        } else {
            privateKeyStr = My2c2pConfig.getInstance(getContext()).publicKeyHostedPay;
        }
        byte[] privateKeyBeBytes = Base64.decode(privateKeyStr, Base64.DEFAULT);

        X509EncodedKeySpec ks = new X509EncodedKeySpec(privateKeyBeBytes);
        KeyFactory kf = KeyFactory.getInstance("RSA");

        PublicKey rsaPublic = kf.generatePublic(ks);
        Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, rsaPublic);
        byte[] byteData = cipher.doFinal(stringToEncrypt.getBytes());
        return Base64.encodeToString(byteData, Base64.DEFAULT).replace("\n", "");
    }

    /**
     * Returns null when the card number starts, ignoring case, with any BIN from the installment
     * bank options; for example, input "4123456789012345" matches BIN "4123". Null options or
     * fewer than three characters give the card-missing message, and an unmatched prefix gives the
     * installment-not-supported message. An empty BIN list matches nothing.
     */
    public String validateAllowedBankBinList(IppBankOptions mIppBankOptions) {
        String input = getTrimmedText();

        if(mIppBankOptions!=null && input.length()>2) {
            boolean hasKey = false;
            ArrayList<String> binList = mIppBankOptions.getBinList();
            for (String item : binList) {
                String key = item;
                if (input.regionMatches(true, 0, key, 0, key.length())) {
                    hasKey = true;
                    break;
                }
            }

            if(!hasKey) {
                return getResources().getString(R.string.my2c2pSDK_installment_installment_option_not_support);
            }
        } else {
            return getResources().getString(R.string.my2c2pSDK_err_card_none);
        }

        return null;
    }

    /**
     * The same prefix check against the allowed card-type list, but case-sensitive via startsWith,
     * and with the invalid-BIN message on no match. mOptions is dereferenced without a check, so
     * it must be non-null.
     */
    public String validateAllowedCardType(Options mOptions) {
        String input = getTrimmedText();

        if(input.length()>2) {
            boolean hasKey = false;
            ArrayList<String> allowedCardTypeList = mOptions.getAllowedCardTypeList();
            for (String item : allowedCardTypeList) {
                String key = item;
                if (input.startsWith(key)) {
                    hasKey = true;
                    break;
                }
            }

            if(!hasKey) {
                return getResources().getString(R.string.my2c2pSDK_installment_invalid_bin);
            }
        } else {
            return getResources().getString(R.string.my2c2pSDK_err_card_none);
        }

        return null;
    }

    /**
     * Checks in order for empty input, fewer than 14 characters, then the Luhn checksum via
     * PaymentUtils. The first failure's message is returned, and null means valid.
     */
    public String validateCardNumber() {
        String errorMessage = null;
        String input = getTrimmedText();
        if (PaymentUtils.isEmpty(input)) {
            errorMessage = getResources().getString(R.string.my2c2pSDK_err_empty_card);
        } else if (input.length() < 14) {
            errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_length_pan);
        } else if (!PaymentUtils.isValidLuhn(input)) {
            errorMessage = getResources().getString(R.string.my2c2pSDK_err_invalid_pan);
        }
        return errorMessage;
    }

    /**
     * Out-of-range substring exceptions are swallowed, so input shorter than two characters yields
     * an empty month.
     */
    private static String getExpiryMonth(String input) {
        String month = "";
        try {
            month = input.substring(0, 2);
        } catch (Exception e) {
            //stub
        }
        return month;
    }

    /**
     * Takes everything after the first two characters, prefixed with "20": "0526" gives "2026".
     * Input too short for the substring yields an empty string.
     */
    private static String getExpiryYear(String input) {
        String year = "";
        try {
            year = "20" + input.substring(2);
        } catch (Exception e) {
            //stub
        }
        return year;
    }

    /**
     * Expects exactly four characters in MMYY form. A first pair above 12 is rejected before the
     * date check, while "00" passes that test and is left to the non-lenient parse in
     * isExpiryValid. Non-digit characters in the first pair make parseInt throw
     * NumberFormatException out of this method.
     */
    public String validateExpiryDate() {
        String errorMessage = null;
        String input = getTrimmedText();
        if (PaymentUtils.isEmpty(input)) {
            errorMessage = getResources().getString(R.string.my2c2pSDK_err_empty_expiry_date);
        } else if (input.length() != 4) {
            errorMessage = getResources().getString(R.string.my2c2pSDK_err_invalid_expiry_date);
        } else if (Integer.parseInt(input.substring(0, 2)) > 12) {
            errorMessage = getResources().getString(R.string.my2c2pSDK_err_invalid_expiry_date);
        } else if (!isExpiryValid(getTrimmedText())) {
            errorMessage = getResources().getString(R.string.my2c2pSDK_err_invalid_expiry_date);
        }
        return errorMessage;
    }

    /**
     * Only the length is checked: three or four characters after trimming.
     */
    public String validateCVV() {
        String errorMessage = null;
        String input = getTrimmedText();
        if (PaymentUtils.isEmpty(input)) {
            errorMessage = getResources().getString(R.string.my2c2pSDK_err_empty_cvv2);
        } else if (input.length() < 3 || input.length() > 4) {
            errorMessage = getResources().getString(R.string.my2c2pSDK_err_invalid_cvv2);
        }
        return errorMessage;
    }

    /**
     * Must be set before getSecureText, since encryptWithRsa reads it on each call.
     */
    public void setIsProductionMode(boolean isProductionMode) {
        this.isProductionMode = isProductionMode;
    }

    // no-op action mode callback used to disable long click menu
    final class NoOpActionModeCallback implements ActionMode.Callback {
        private NoOpActionModeCallback() {
        }

        @Override
        public final boolean onActionItemClicked(ActionMode mode, MenuItem menu) {
            return false;
        }

        @Override
        public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public final void onDestroyActionMode(ActionMode mode) {
        }

        @Override
        public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    }

    // no-op gesture listener
    final class NoOpGestureListener extends GestureDetector.SimpleOnGestureListener {
        private NoOpGestureListener() {
        }

        /**
         * Every callback in this listener reports the gesture as not handled.
         */
        @Override
        public final boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public final void onLongPress(MotionEvent e) {
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public final void onShowPress(MotionEvent e) {
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    }

    /**
     * Created in init and read by SecureTouchListener, which is why it is package-private.
     */
    GestureDetector gestureDetector;
}
