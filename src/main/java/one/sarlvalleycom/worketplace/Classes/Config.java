/*
 * Holds the app's shared string constants: reply codes compared against server answers, names used
 * both as POST parameters and as preference keys, contact and settings keys, and the full URL of
 * each server endpoint. Every URL except URL_CONDITION is built by concatenation from HOST, which
 * is read once when the class is first loaded. Setting the worketplace.server property after that
 * has no effect on any URL. VerificationActivity2 shows the pattern: it posts parameters under
 * KEY_ names and compares the trimmed reply with the codes at the top.
 */
package one.sarlvalleycom.worketplace.Classes;

public class Config {

    /**
     * Reply codes are matched by exact text. VerificationActivity2 trims the reply and ignores
     * case when it checks SUCCESS_VALID and SUCCESS_NO_VALID.
     */
    public static final String NULL = "NULL";
    public static final String FAILURE = "FAILURE";
    public static final String EXIST = "EXIST";
    public static final String SUCCESS = "SUCCESS";
    /**
     * SUCCESS_VALID and SUCCESS_NO_VALID both begin with SUCCESS, so a startsWith or contains test
     * on SUCCESS would match all three codes, and only whole-string comparison keeps them apart.
     */
    public static final String SUCCESS_VALID = "SUCCESS_VALID";
    public static final String SUCCESS_NO_VALID = "SUCCESS_NO_VALID";
    public static final String UPDATED = "UPDATED";

    /**
     * Each KEY_ value is its constant name without the prefix, for example KEY_ADDRESS is
     * "ADDRESS". The value, not the constant name, is what is sent as a parameter or stored as a
     * preference key, so the value must not change while the constant name may.
     */
    public static final String KEY_ADDRESS = "ADDRESS";
    public static final String KEY_AGE = "AGE";
    /**
     * TOKEN serves twice. VerificationActivity2 reads it from DataSaved and posts it under this
     * same name.
     */
    public static final String KEY_TOKEN = "TOKEN";
    public static final String KEY_CLIENT_ID = "CLIENT_ID";
    public static final String KEY_CLIENT_NAME = "CLIENT_NAME";
    public static final String KEY_CLIENT_GENDER = "CLIENT_GENDER";
    public static final String KEY_CLIENT_ADDRESS = "CLIENT_ADDRESS";
    public static final String KEY_CLIENT_COMMENT = "CLIENT_COMMENT";
    public static final String KEY_CLIENT_BALANCE = "CLIENT_BALANCE";    // For Account Balance
    public static final String KEY_CLIENT_COMMUNE = "CLIENT_COMMUNE";
    public static final String KEY_CLIENT_WILAYA = "CLIENT_WILAYA";
    public static final String KEY_CLIENT_MOB = "CLIENT_MOB";
    public static final String KEY_LIMIT = "LIMIT";
    public static final String KEY_COMMISSION = "COMMISSION";
    public static final String KEY_PRICE_DELIVERY = "PRICE_DELIVERY";
    public static final String KEY_KEY = "KEY";
    public static final String KEY_FIRST_NAME = "FIRST_NAME";
    /**
     * EMAIL is both a POST parameter and a DataSaved key. Screens also pass the email between them
     * under the literal "EMAIL", which equals this value.
     */
    public static final String KEY_EMAIL = "EMAIL";
    public static final String KEY_PHONE_NUMBER = "PHONE_NUMBER";
    public static final String KEY_PHONE_MODEL = "PHONE_MODEL";
    public static final String KEY_NAME_CCP = "NAME_CCP";
    public static final String KEY_CCP = "CCP";
    public static final String KEY_JOP = "JOP";
    public static final String KEY_REQUEST_ID = "REQUEST_ID";
    public static final String KEY_TYPE = "TYPE";
    public static final String KEY_STATE = "STATE";
    public static final String KEY_COMMAND_ID = "COMMAND_ID";
    public static final String KEY_LAST_COMMAND_ID = "LAST_COMMAND_ID";
    public static final String KEY_CART_ID = "CART_ID";
    public static final String KEY_FAMILY_ID = "FAMILY_ID";
    public static final String KEY_PRODUCT_ID = "PRODUCT_ID";
    public static final String KEY_QUANTITY = "QUANTITY";
    public static final String KEY_LOGO = "LOGO";
    public static final String KEY_VERSION = "VERSION";
    public static final String KEY_NOTIFICATION_ID = "NOTIFICATION_ID";
    public static final String KEY_VALUE = "VALUE";
    public static final String KEY_LAST_NAME = "LAST_NAME";
    /**
     * This is the name of the preferences file passed to getSharedPreferences, not a key inside
     * it.
     */
    public static final String SHARED_PREF_DATA_SAVE = "DataSaved";
    public static final String KEY_TRACKING_ID = "TRACKING_ID";
    /**
     * Sent as a boolean extra on the intent that opens DashboardActivity after a valid
     * verification.
     */
    public static final String KEY_CONFIGURATION = "CONFIGURATION";
    public static final String KEY_WILAYA_CODE = "WILAYA_CODE";
    public static final String KEY_DELIVERY_ID = "DELIVERY_ID";
    public static final String KEY_LATITUDE_ADDRESS = "LATITUDE_ADDRESS";
    public static final String KEY_LONGITUDE_ADDRESS = "LONGITUDE_ADDRESS";
    public static final String KEY_MODE_PAYMENT = "MODE_PAYMENT";
    public static final String KEY_REPORT = "REPORT";

    /**
     * The ADMIN_ keys follow the same rule as the KEY_ ones: each value equals its constant name.
     */
    public static final String ADMIN_MOB = "ADMIN_MOB";
    public static final String ADMIN_MOB_NAME = "ADMIN_MOB_NAME";
    public static final String ADMIN_FAX = "ADMIN_FAX";
    public static final String ADMIN_FAX_NAME = "ADMIN_FAX_NAME";
    public static final String ADMIN_TEL = "ADMIN_TEL";
    public static final String ADMIN_TEL_NAME = "ADMIN_TEL_NAME";
    public static final String ADMIN_EMAIL = "ADMIN_EMAIL";
    public static final String ADMIN_FB = "ADMIN_FB";
    public static final String ADMIN_IN = "ADMIN_IN";
    public static final String ADMIN_YT = "ADMIN_YT";
    public static final String ADMIN_WEB = "ADMIN_WEB";
    public static final String ADMIN_ABOUT = "ADMIN_ABOUT";
    public static final String ADMIN_DELIVERY = "ADMIN_DELIVERY";
    public static final String ADMIN_LONGITUDE = "ADMIN_LONGITUDE";
    public static final String ADMIN_LATITUDE = "ADMIN_LATITUDE";
    public static final String ADMIN_FORMATION_URL = "ADMIN_FORMATION_URL";

    public static final String LAST_PRODUCT_ID = "LAST_PRODUCT_ID";
    public static final String VERSION = "4.6";
    public static final String KEY_LANGUAGE = "LANGUAGE";
    /**
     * SESSION is the DataSaved boolean that is set to true after a valid verification.
     */
    public static final String SESSION = "SESSION";
    /**
     * Host of every shop URL below, taken from the JVM system property "worketplace.server" (the server
     * setting), by default the shop's own host.
     */
    private static final String HOST = System.getProperty("worketplace.server", "https://shop.example");
    /**
     * URL_EXCEL is built from HOST directly, yet it equals IP + "/orders" because it shares the
     * /index.php/Shop path.
     */
    public static final String URL_EXCEL = HOST + "/index.php/Shop/orders";
    /**
     * URL_CONDITION is the only URL here that does not use HOST, so changing the server setting
     * leaves it as it is.
     */
    public static final String URL_CONDITION = "https://drive.google.com/file/d/EXAMPLE_FILE_ID/view";
    /**
     * IP_IMAGES and IP_ORDER are built from HOST, as IP is. IP_ORDER ends with a slash, so a value
     * appended to it needs no separator.
     */
    public static final String IP_IMAGES = HOST + "/Images";
    public static final String IP_ORDER = HOST + "/index.php/Shop/order/";

    /**
     * HOST and IP are not compile-time constants, so they must stay declared above the fields that
     * use them, because Java rejects a forward reference by simple name in a static initializer.
     * IP has no trailing slash and each suffix starts with one, so with HOST "h",
     * verificationPhone2 becomes "h/index.php/Shop/verificationPhone2".
     */
    private static final String IP = HOST + "/index.php/Shop";
    public static final String selectProduct2 = IP + "/selectProduct2";
    public static final String selectAllProduct = IP + "/selectAllProduct";
    public static final String selectProductId = IP + "/selectProductId";
    public static final String selectProduct = IP + "/selectProduct";
    public static final String selectSubProduct = IP + "/selectSubProduct";
    public static final String verificationPhone = IP + "/verificationPhone";
    public static final String verificationPhone2 = IP + "/verificationPhone2";
    public static final String selectCompanyInfo = IP + "/selectCompanyInfo";
    public static final String sessionClient = IP + "/sessionClient";
    public static final String settingClient = IP + "/settingClient";
    public static final String checkNewVersion = IP + "/checkNewVersion";
    public static final String updateLogoClient = IP + "/updateLogoClient";
    public static final String selectOrder = IP + "/selectOrder";
    public static final String selectCurrentCommandId = IP + "/selectCurrentCommandId";
    public static final String selectInfoAccount = IP + "/selectInfoAccount";
    public static final String selectTransaction = IP + "/selectTransaction";
    public static final String selectAllRequest = IP + "/selectAllRequest";
    public static final String updateStateRequest = IP + "/updateStateRequest";
    public static final String insertRequest = IP + "/insertRequest";
    public static final String insertRequestPayment = IP + "/insertRequestPayment";
    public static final String viewProduct = IP + "/viewProduct";
    public static final String selectImage = IP + "/selectImage";
    public static final String selectQuantityProduct = IP + "/selectQuantityProduct";
    /**
     * The constant name and the path differ on this line: insertCommend points to the
     * insertCommend2 path, while insertCommend_2 keeps its own name as its path.
     */
    public static final String insertCommend = IP + "/insertCommend2";
    public static final String insertCommend_2 = IP + "/insertCommend_2";
    public static final String updateQuantityProduct = IP + "/updateQuantityProduct";
    public static final String selectCart = IP + "/selectCart";
    public static final String deleteProductCart = IP + "/deleteProductCart";
    public static final String updateProfile = IP + "/updateProfile";
    public static final String updateProfile2 = IP + "/updateProfile2";
    public static final String updateProfileAfter = IP + "/updateProfileAfter";
    public static final String selectListCommand = IP + "/selectListCommand";
    public static final String selectCategory = IP + "/selectCategory";
    public static final String selectAllNotification = IP + "/selectAllNotification";
    public static final String updateSeenNotification = IP + "/updateSeenNotification";
    public static final String selectInfoAccount2 = IP + "/selectInfoAccount2";
    public static final String insertProductCart = IP + "/insertProductCart";
    public static final String selectNotificationBox = IP + "/selectNotificationBox";
    public static final String updateStateNotification = IP + "/updateStateNotification";
    public static final String selectListWilaya = IP + "/selectListWilaya";
    public static final String selectListCommunes = IP + "/selectListCommunes";
    public static final String selectListBaladiya = IP + "/selectListBaladiya";
    public static final String selectSearchProduct = IP + "/selectSearchProduct";
    public static final String sortASC = IP + "/sortASC";
    public static final String sortDESC = IP + "/sortDESC";
    public static final String stateCommand = IP + "/stateCommand";
    public static final String insertReport = IP + "/insertReport";
    /**
     * These two paths start with an upper-case letter, and the URL keeps them exactly as written.
     */
    public static final String ParcelTracking = IP + "/ParcelTracking";
    public static final String SumCommand = IP + "/SumCommand";
}
