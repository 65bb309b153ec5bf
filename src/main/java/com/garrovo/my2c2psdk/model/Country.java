package com.garrovo.my2c2psdk.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Locale;

/**
 * A card-issuing country: its English name and its ISO 3166 two-letter code.
 */
public class Country {

    private static ArrayList<Country> countryList;

    private final String mName;
    private final String mCode;

    private Country(String name, String code) {
        mName = name;
        mCode = code;
    }

    /**
     * Builds the list of every ISO country, sorted by name.
     */
    public static void initCountryList() {
        ArrayList<Country> list = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            list.add(new Country(new Locale("", code).getDisplayCountry(Locale.ENGLISH), code));
        }
        Collections.sort(list, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return a.mName.compareTo(b.mName);
            }
        });
        countryList = list;
    }

    public static ArrayList<Country> getCountryList() {
        return countryList;
    }

    /**
     * The currency symbol code, e.g. "THB", for a numeric ISO 4217 code such as "764"; null when
     * no currency has that number.
     */
    public static String getcurrency(String numericCode) {
        try {
            int number = Integer.parseInt(numericCode.trim());
            for (Currency currency : Currency.getAvailableCurrencies()) {
                if (currency.getNumericCode() == number) {
                    return currency.getCurrencyCode();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getName() {
        return mName;
    }

    public String getCode() {
        return mCode;
    }
}
