/*
 * Holds the server endpoints the app calls, each built by adding a route name to BASE_URL and the
 * versioned API path. Callers use these constants directly, so changing API moves every endpoint
 * to another API version at once. IMAGE_URL stands apart from this concatenation and is used as a
 * host of its own.
 */
package telvivio.sirez.com.telvivio.Utils;

public class ServerVars {

    public static final String IMAGE_URL = "http://learnwords.example/";
    public static final String BASE_URL = "https://learnwords.example/";
    /**
     * Versioned path segment shared by every endpoint below; it ends with a slash so the route
     * names can be appended directly.
     */
    public static final String API = "api/apiv1_3/";
    public static final String LOGIN = BASE_URL + API + "login";
    public static final String REGISTRATION = BASE_URL + API + "registration";
    public static final String COURSE_LIST = BASE_URL + API + "getcourselist";
    public static final String SUBSCRIPTION_DETAIL = BASE_URL + API + "getsubscriptiondetails";
    public static final String PRODUCTPURCHASE = BASE_URL + API + "productpurchase";

    public static final String CONTACTUS = BASE_URL + API + "contactus";
    public static final String FEEDBACK = BASE_URL + API + "feedback";

    public static final String WORD_LIST = BASE_URL + API + "wordlist";
    public static final String WORD_INFO = BASE_URL + API + "getwordtypeid";

    public static final String VERIFY_OTP = BASE_URL + API + "verifyOTP";
    public static final String RESEND_OTP = BASE_URL + API + "resendcode";
    public static final String FACEBOOK_SHARE = BASE_URL + API + "sharefb";
    public static final String QUESTION_LIST = BASE_URL + API + "questionlist";
    public static final String GET_OTP = BASE_URL + API + "getotp";
    public static final String CHANGE_PASSWORD = BASE_URL + API + "changepassword";
    public static final String PERCENTILE = BASE_URL + API + "percentcount";



}
