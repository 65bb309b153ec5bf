/*
 * Robolectric tests that pin the exact output of the PaymentUtils helpers and of SecureEditText's
 * checks: amounts, HMAC, card, e-mail, expiry, masking, BIN prefixes and the hidden text. A
 * changed message or format fails them.
 */
package com.garrovo.my2c2psdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrovo.my2c2psdk.adapter.BankAdapter.PaymentUtils;
import com.garrovo.my2c2psdk.model.IppBankOptions;
import com.garrovo.my2c2psdk.model.Options;
import com.garrovo.my2c2psdk.secure.ui.SecureEditText;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {

    @Test
    public void amountsArePaddedWithTheCurrencysDecimals() {
        // Amounts become twelve digits in minor units. The expected values show 764 using two
        // decimals (12.5 to 1250), 392 none (1500 stays 1500) and 48 three (1.5 to 1500).
        assertEquals("000000001250", PaymentUtils.formatAmount("764", 12.5));
        assertEquals("000000001500", PaymentUtils.formatAmount("392", 1500));
        assertEquals("000000001500", PaymentUtils.formatAmount("48", 1.5));
        Locale locale = Locale.getDefault();
        // The default locale is switched to one with a comma separator, so the output must not
        // depend on locale. finally restores it for the other tests.
        Locale.setDefault(Locale.GERMANY); // formats 1.5 as "1,500"
        try {
            assertEquals("000000001500", PaymentUtils.formatAmount("48", 1.5));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void hmacSha1IsLowerCaseHex() {
        assertEquals("de7c9b85b8b78aa6bc8a7a36f70a90701c9db4d9",
                PaymentUtils.hmacSha1("The quick brown fox jumps over the lazy dog", "key"));
    }

    @Test
    public void cardAndContactChecks() {
        // The two numbers differ only in their last digit, so only the first passes the Luhn
        // checksum.
        assertTrue(PaymentUtils.isValidLuhn("4111111111111111"));
        assertFalse(PaymentUtils.isValidLuhn("4111111111111112"));
        assertTrue(PaymentUtils.isValidEmail("aung@example.com"));
        assertFalse(PaymentUtils.isValidEmail("aung@example"));
        assertFalse(PaymentUtils.isValidEmail(" "));
        // MM plus a four-digit year. December of next year stays valid whenever the test runs.
        assertTrue(PaymentUtils.isExpiryDateValid("12" + (Calendar.getInstance().get(Calendar.YEAR) + 1)));
        assertFalse(PaymentUtils.isExpiryDateValid("012000"));
        // Sixteen digits keep their first and last four. Six digits come back unmasked.
        assertEquals("4111 **** **** 1111", PaymentUtils.maskCardNumber("4111111111111111"));
        assertEquals("411111", PaymentUtils.maskCardNumber("411111"));
        assertTrue(PaymentUtils.hasSpecialChar("Aung <Ko>"));
        assertTrue(PaymentUtils.isEmpty("  "));
    }

    /**
     * Fills a fresh SecureEditText and runs one check; null means valid. Any field name other than
     * card or expiry runs the CVV check.
     */
    private static String check(String text, String field) {
        SecureEditText input = new SecureEditText(RuntimeEnvironment.getApplication());
        input.setText(text);
        switch (field) {
            case "card": return input.validateCardNumber();
            case "expiry": return input.validateExpiryDate();
            default: return input.validateCVV();
        }
    }

    @Test
    public void secureFieldsCheckCardExpiryAndCvv() {
        assertNull(check("4111111111111111", "card"));
        assertEquals("Please enter the card number", check("", "card"));
        // Twelve digits fail on length before any checksum test. Sixteen digits with a bad
        // checksum fail as invalid.
        assertEquals("Invalid card number length", check("411111111111", "card"));
        assertEquals("Invalid card number", check("4111111111111112", "card"));

        assertNull(check("1299", "expiry"));
        assertEquals("Please enter the expiry date", check("", "expiry"));
        // SecureEditText takes MMYY: three digits, month 13 and 0120 all give the same message.
        assertEquals("Invalid expiry date", check("129", "expiry"));
        assertEquals("Invalid expiry date", check("1399", "expiry"));
        assertEquals("Invalid expiry date", check("0120", "expiry"));

        assertNull(check("123", "cvv"));
        assertEquals("Please enter the CVV", check("", "cvv"));
        assertEquals("Invalid CVV", check("12345", "cvv"));
    }

    @Test
    public void prefixesLongerThanTheTypedNumberMatchNothing() {
        SecureEditText input = new SecureEditText(RuntimeEnvironment.getApplication());
        // 4111 is shorter than the prefixes 411111 and 41111, so neither matches and both checks
        // fail. The prefix 411 fits within 4111 and passes.
        input.setText("4111");
        Gson gson = new Gson();
        assertEquals("This card does not support the installment option",
                input.validateAllowedBankBinList(gson.fromJson("{\"binList\":[\"411111\"]}", IppBankOptions.class)));
        assertEquals("This card is not issued by the selected bank",
                input.validateAllowedCardType(gson.fromJson("{\"allowedCardTypeList\":[\"41111\"]}", Options.class)));
        assertNull(input.validateAllowedCardType(gson.fromJson("{\"allowedCardTypeList\":[\"411\"]}", Options.class)));
    }

    @Test
    public void secureTextCannotBeReadBack() {
        SecureEditText input = new SecureEditText(RuntimeEnvironment.getApplication());
        input.setText("4111111111111111");
        // getText() returns empty text, while getTextLength() still counts the 16 characters held.
        assertEquals("", input.getText().toString());
        assertEquals(16, input.getTextLength());
    }
}
