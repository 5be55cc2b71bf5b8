/*
 * Builds one JSON request per server endpoint and returns the reply decoded into a matching
 * TDBaseApiData subclass. Every method follows the same path: a fresh JSONObject gets api_method
 * plus that endpoint's parameters, is turned into a string, and is handed with the endpoint URL
 * and a TypeReference to the inherited submitJsonForm. Calls made for a signed-in user read the
 * token from TDPreference at call time. Register, login and Facebook calls read the FCM token the
 * same way, so whatever those preferences hold when the call runs is what goes into the body. The
 * class keeps no state of its own besides the base URL.
 */
package com.jallerel.divineapp.api;

import android.content.Context;

import com.welvenix.library.api.ServerConnectHandler;
import com.welvenix.library.model.LanguageHandler;
import com.fasterxml.jackson.core.type.TypeReference;
import com.jallerel.divineapp.model.TDPreference;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static wrappers for every server endpoint. Each call posts one JSON body whose api_method names
 * the endpoint and decodes the reply with its TypeReference. A null String argument leaves its key
 * out of the body, since JSONObject.put removes the mapping for a null value.
 */
public class TDApiHandler extends ServerConnectHandler {
    /**
     * Read once at class load from the divine.api.url system property, with the built-in default
     * as fallback; each endpoint appends a file name straight onto it, so a property value must
     * end in "/" (a base ending "api/" plus "UserLogin.php" gives "api/UserLogin.php").
     */
    private static final String SERVER_URL = System.getProperty("divine.api.url", "https://api-server.example/divine/api/");





    /**
     * Here os goes out as the JSON string "2", while the other calls that send os use the number
     * 2; the reply is decoded only into the base TDBaseApiData fields.
     */
    public static TDBaseApiData sendPushIDRegister(String pushId) throws IOException, JSONException {

        return submitJsonForm(SERVER_URL + "PushIDRegister.php", new JSONObject()
                .put("api_method", "PushIDRegister")
                .put("os", "2")
                .put("reg_id", pushId)
                .toString(), new TypeReference<TDBaseApiData>() {
        });
    }




    /**
     * The given version name is sent as ver, and the reply fields are mapped by the annotations on
     * UpdateVersion.
     */
    public static UpdateVersion getUpdateVersion(String versionName) throws IOException, JSONException {

        return submitJsonForm(SERVER_URL + "GetUpdateVersion.php", new JSONObject()
                .put("api_method", "GetUpdateVersion")
                .put("os", 2)
                .put("ver", versionName)
                .toString(), new TypeReference<UpdateVersion>() {
        });
    }




    /**
     * Takes no arguments, so the body holds only api_method and lang.
     */
    public static GetAppInfo getAppInfo() throws IOException, JSONException {

        return submitJsonForm(SERVER_URL + "GetAppInfo.php", new JSONObject()
                .put("api_method", "GetAppInfo")
                .put("lang", LanguageHandler.getSystemLocale())
                .toString(), new TypeReference<GetAppInfo>() {
        });
    }




    /**
     * list_index is passed on unchanged and unchecked, so a negative index reaches the server as
     * given; lang comes from the system locale at call time.
     */
    public static QuestionCategoryList getQuestionCategoryList(int listIndex) throws IOException, JSONException {

        return submitJsonForm(SERVER_URL + "GetQuestionCategoryList.php", new JSONObject()
                .put("api_method", "GetQuestionCategoryList")
                .put("list_index", listIndex)
                .put("lang", LanguageHandler.getSystemLocale())
                .toString(), new TypeReference<QuestionCategoryList>() {
        });
    }




    /**
     * Same body layout as getQuestionCategoryList with a different api_method;
     * QuestionSubCategoryList reads the same category_list and category_total keys.
     */
    public static QuestionSubCategoryList getQuestionSubCategoryList(int listIndex) throws IOException, JSONException {

        return submitJsonForm(SERVER_URL + "GetQuestionSubCategoryList.php", new JSONObject()
                .put("api_method", "GetQuestionSubCategoryList")
                .put("list_index", listIndex)
                .put("lang", LanguageHandler.getSystemLocale())
                .toString(), new TypeReference<QuestionSubCategoryList>() {
        });
    }



    /**
     * category_id and list_index go into the body as given; nothing here checks categoryId against
     * ids returned by the category calls.
     */
    public static QuestionList getQuestionList(int categoryId, int listIndex) throws IOException, JSONException {

        return submitJsonForm(SERVER_URL + "GetQuestionList.php", new JSONObject()
                .put("api_method", "GetQuestionList")
                .put("category_id", categoryId)
                .put("list_index", listIndex)
                .put("lang", LanguageHandler.getSystemLocale())
                .toString(), new TypeReference<QuestionList>() {
        });
    }




    /**
     * Unlike most list calls in this class, this body carries no lang key.
     */
    public static DivineCardList getDivineCardList(int cardType, int listIndex) throws IOException, JSONException {

        return submitJsonForm(SERVER_URL + "GetDivineCardList.php", new JSONObject()
                .put("api_method", "GetDivineCardList")
                .put("card_type", cardType)
                .put("list_index", listIndex)
                .toString(), new TypeReference<DivineCardList>() {
        });
    }




    public static ProductList getProductListAndroid() throws IOException, JSONException {

        // ver is a fixed value here, not the version name passed to getUpdateVersion.
        return submitJsonForm(SERVER_URL + "GetProductListAndroid.php", new JSONObject()
                .put("api_method", "GetProductListAndroid")
                .put("ver", 56)
                .put("lang", LanguageHandler.getSystemLocale())
                .toString(), new TypeReference<ProductList>() {
        });
    }





    /**
     * The body carries user_id, user_password and the FCM token from TDPreference, and the reply's
     * Member fields are read unwrapped into MemberInfo.
     */
    public static MemberInfo userRegister(Context context, String userId, String password) throws IOException, JSONException {

        return submitJsonForm(SERVER_URL + "UserRegister.php", new JSONObject()
                .put("api_method", "UserRegister")
                .put("user_id", userId)
                .put("user_password", password)
                .put("os", 2)
                .put("reg_id", TDPreference.getFCMToken(context))
                .toString(), new TypeReference<MemberInfo>() {
        });
    }




    /**
     * The body matches userRegister apart from api_method and URL, so the two differ only in which
     * endpoint receives them.
     */
    public static MemberInfo userLogin(Context context, String userId, String password) throws IOException, JSONException {

        return submitJsonForm(SERVER_URL + "UserLogin.php", new JSONObject()
                .put("api_method", "UserLogin")
                .put("user_id", userId)
                .put("user_password", password)
                .put("os", 2)
                .put("reg_id", TDPreference.getFCMToken(context))
                .toString(), new TypeReference<MemberInfo>() {
        });
    }




    /**
     * userSex is an int and so is always present in the body, whereas each String profile field
     * may be absent.
     */
    public static MemberInfo facebookAuth(Context context, String facebookId, String userName, String userEmail, int userSex, String userBirthday, String userLocation) throws IOException, JSONException {

        return submitJsonForm(SERVER_URL + "FacebookAuth.php", new JSONObject()
                .put("api_method", "FacebookAuth")
                .put("facebook_id", facebookId)
                .put("user_name", userName)
                .put("user_email", userEmail)
                .put("user_sex", userSex)
                .put("user_birthday", userBirthday)
                .put("user_location", userLocation)
                .put("os", 2)
                .put("reg_id", TDPreference.getFCMToken(context))
                .toString(), new TypeReference<MemberInfo>() {
        });
    }



    /**
     * Sends the stored session token with the profile fields; unlike facebookAuth it carries no os
     * or reg_id, and the reply is decoded only into the base fields.
     */
    public static TDBaseApiData userInfoUpdate(Context context, String userName, String userEmail,
                                               int userSex, String userBirthday, String userLocation) throws IOException, JSONException {

        return submitJsonForm(SERVER_URL + "UserInfoUpdate.php", new JSONObject()
                .put("api_method", "UserInfoUpdate")
                .put("token", TDPreference.getToken(context))
                .put("user_name", userName)
                .put("user_email", userEmail)
                .put("user_sex", userSex)
                .put("user_birthday", userBirthday)
                .put("user_location", userLocation)
                .toString(), new TypeReference<TDBaseApiData>() {
        });
    }



    /**
     * Needs no context or token; only the email goes into the body.
     */
    public static TDBaseApiData userForgetPassword(String email) throws IOException, JSONException {

        return submitJsonForm(SERVER_URL + "UserForgetPassword.php", new JSONObject()
                .put("api_method", "UserForgetPassword")
                .put("email", email)
                .toString(), new TypeReference<TDBaseApiData>() {
        });
    }




    /**
     * The new password is sent under the key password, not the user_password key used by register
     * and login.
     */
    public static TDBaseApiData userChangePassword(Context context, String password) throws IOException, JSONException {

        return submitJsonForm(SERVER_URL + "UserChangePassword.php", new JSONObject()
                .put("api_method", "UserChangePassword")
                .put("token", TDPreference.getToken(context))
                .put("password", password)
                .toString(), new TypeReference<TDBaseApiData>() {
        });
    }



    /**
     * The user_point value is kept as a String in UserPoint, so any numeric use needs a parse.
     */
    public static UserPoint getUserPoint(Context context) throws IOException, JSONException {

        return submitJsonForm(SERVER_URL + "UserPoint.php", new JSONObject()
                .put("api_method", "UserPoint")
                .put("token", TDPreference.getToken(context))
                .toString(), new TypeReference<UserPoint>() {
        });
    }




    /**
     * Sends the product code, order code and receipt together with the token, and reads the reply
     * as the same UserPoint type as getUserPoint.
     */
    public static UserPoint checkStoreOrder(Context context, String productCode, String orderCode, String receipt) throws IOException, JSONException {

        return submitJsonForm(SERVER_URL + "CheckStoreOrder.php", new JSONObject()
                .put("api_method", "CheckStoreOrder")
                .put("token", TDPreference.getToken(context))
                .put("os", 2)
                .put("product_code", productCode)
                .put("order_code", orderCode)
                .put("receipt", receipt)
                .toString(), new TypeReference<UserPoint>() {
        });
    }


    /**
     * divine1 to divine3 and freePoint are ints and are always sent, while checkCode may drop out;
     * the reply carries point, result id and description.
     */
    public static UserScriptExecuteOnline userScriptExecuteOnline(Context context, int questionId, int divine1, int divine2, int divine3, String checkCode, int freePoint) throws IOException, JSONException {

        return submitJsonForm(SERVER_URL + "UserScriptExecuteOnline.php", new JSONObject()
                .put("api_method", "UserScriptExecuteOnline")
                .put("token", TDPreference.getToken(context))
                .put("question_id", questionId)
                .put("divine1", divine1)
                .put("divine2", divine2)
                .put("divine3", divine3)
                .put("check_code", checkCode)
                .put("free_point", freePoint)
                .put("lang", LanguageHandler.getSystemLocale())
                .toString(), new TypeReference<UserScriptExecuteOnline>() {
        });
    }




    /**
     * Pages the user's history with list_index and lang; result_list and result_total map into
     * QuestionHistoryList.
     */
    public static QuestionHistoryList userScriptListOnline(Context context, int listIndex) throws IOException, JSONException {

        return submitJsonForm(SERVER_URL + "UserScriptListOnline.php", new JSONObject()
                .put("api_method", "UserScriptListOnline")
                .put("token", TDPreference.getToken(context))
                .put("list_index", listIndex)
                .put("lang", LanguageHandler.getSystemLocale())
                .toString(), new TypeReference<QuestionHistoryList>() {
        });
    }




    /**
     * Same token-plus-index body as userScriptListOnline, but without lang.
     */
    public static BoughtHistoryList userOrderList(Context context, int listIndex) throws IOException, JSONException {

        return submitJsonForm(SERVER_URL + "UserOrderList.php", new JSONObject()
                .put("api_method", "UserOrderList")
                .put("token", TDPreference.getToken(context))
                .put("list_index", listIndex)
                .toString(), new TypeReference<BoughtHistoryList>() {
        });
    }



    /**
     * News paging needs no token, only list_index and lang.
     */
    public static NewsList getNewsList(int listIndex) throws IOException, JSONException {

        return submitJsonForm(SERVER_URL + "GetNewsList.php", new JSONObject()
                .put("api_method", "GetNewsList")
                .put("list_index", listIndex)
                .put("lang", LanguageHandler.getSystemLocale())
                .toString(), new TypeReference<NewsList>() {
        });
    }



    /**
     * The reply's description key maps by field name into TopNews, which has no JsonProperty
     * annotation.
     */
    public static TopNews getHomeHot() throws IOException, JSONException {

        return submitJsonForm(SERVER_URL + "GetHomeHot.php", new JSONObject()
                .put("api_method", "GetHomeHot")
                .put("lang", LanguageHandler.getSystemLocale())
                .toString(), new TypeReference<TopNews>() {
        });
    }


}
