package vmg.mtk.common;

public class Constants {

    /**
     * Parallel arrays: country_codes[i] is the dialling code, without '+', of country_names[i].
     */
    public static String[] country_names = {
            "Myanmar", "Thailand", "Singapore", "Malaysia", "China", "India", "Japan", "South Korea",
            "United States", "United Kingdom"
    };

    public static String[] country_codes = {
            "95", "66", "65", "60", "86", "91", "81", "82",
            "1", "44"
    };
}
