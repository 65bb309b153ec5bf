/*
 * Holds the server endpoints used by the app as public static strings, grouped by comment into
 * registration, vouchers and the main screen, MPT subscription requests, and Telenor OTP and
 * subscription requests. The fields are not final, so any code can reassign them while the app
 * runs. MTK_STATUS_URL is the only one that uses http rather than https.
 */
package vmg.mtk.common;

public class URLDetails {
    ///////////************* Voucher Code Checking *************/////////////////////////
    public static String URL_REGISTER = "https://service.example/astro/app_v2/api/users_api/register";

    public static String URL_VOUCHER_CODE = "https://service.example/astro/app_v2/api/vouchers_api/valid_voucher";

    public static String URL_MAIN_APP = "https://service.example/astro/app_v2/api/users_api/main_screen";

    public static String URL_OTHER_VOUCHER_CODE = "https://service.example/astro/app_v2/api/purchase_api/valid_purchase";
    ///////////////**************** Transactions by MPT ************************////////////////////
    public static String MPT_URL = "https://service.example/astro/app_v2/Client/mt_request_sub";
    ///////////////**************** Transactions by Telenor ************************////////////////////
    public static String OTP_URL = "https://service.example/astro/app_v2/Client/mt_request_otp";
    public static String TELENOR_URL = "https://service.example/astro/app_v2/Client/telenorSubRequest";
    public static String MTK_STATUS_URL = "http://service.example/astro/app_v2/api/users_api/mtk_status";

}
