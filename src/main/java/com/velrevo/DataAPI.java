/*
 * Builds server endpoint URLs by appending an action name to First.API_MAIN; callers such as AIBR
 * pass these strings to Volley requests.
 */
package com.velrevo;

/**
 * The fields are computed once, when DataAPI is first initialized, so a later change to
 * First.API_MAIN does not reach them. They are non-final, so any code can reassign them.
 */
public class DataAPI {

    /**
     * No separator is inserted, so API_MAIN must already end with whatever the server expects
     * before the action name.
     */
    public static String API_UPDATE_PROFILE = First.API_MAIN + "updateProfile";
    public static String API_EXCHANGE = First.API_MAIN + "getExchanges";
    public static String API_DOMESTIC_EXCHANGE = First.API_MAIN + "getDomesticExchanges";
    public static String API_VERIFY = First.API_MAIN + "saveReferralCode";
    public static String API_IMPRESSION = First.API_MAIN + "saveImpressionData";
    public static String API_WALLET = First.API_MAIN + "getWalletInfo";
    public static String API_INIT = First.API_MAIN + "getInitialData";
    public static String API_SHARE_MESSAGE = First.API_MAIN + "shareApp";
    public static String API_TRANSFER_REQUEST = First.API_MAIN + "saveTransferRequest";
    public static String API_DOMESTIC_TRANSFER_REQUEST = First.API_MAIN + "saveDomesticRequest";
    public static String API_TRANSFER_HISTORY = First.API_MAIN + "getTransferHistory";
    public static String API_DOMESTIC_TRANSFER_HISTORY = First.API_MAIN + "getDomesticHistory";
    public static String API_CHARGES = First.API_MAIN + "getCharges";
    public static String API_DAILY_COMPLETED = First.API_MAIN + "dailyOfferComplete";
    public static String API_DAILY_OFFER = First.API_MAIN + "dailyOffer";
    public static String API_QUESTION = First.API_MAIN + "question";
    public static String API_LOGIN = First.API_MAIN + "login";
    public static String API_SIGN_UP = First.API_MAIN + "signup";
    public static String API_GET_SUPPORT_TITLE = First.API_MAIN + "getSupportTitle";
    public static String API_SUPPORT_REQUEST = First.API_MAIN + "saveSupportRequest";
    public static String API_SUPPORT_HISTORY = First.API_MAIN + "getSupportHistory";
    public static String API_NOTIFICATION = First.API_MAIN + "getNotification";
    public static String API_FAQ = First.API_MAIN + "getFaq";
    public static String API_CLICK_CONFIG = First.API_MAIN + "getClickConfigs";
    /**
     * AIBR.sendClickInfo posts the package name to this URL after a recorded ad click.
     */
    public static String API_ADs_APP = First.API_MAIN + "saveClickData";
    public static String API_VIDEO_TASK = First.API_MAIN + "saveVideoTaskdata";
    public static String API_TASK = First.API_MAIN + "getTask";
}
