/*
 * Gson target for the history reply: a top-level status, the isWhatsApp flag and a list of Content
 * rows, with every field kept as a string that the adapter formats as-is.
 */
package com.velrevo.redeem;

import java.util.ArrayList;

public class RedeemHistoryItem {

    /**
     * Defaults to the empty string, so a reply without the key turns the share layout off.
     */
    public String isWhatsApp = "";
    public String status;
    public ArrayList<Content> content;


    public class Content {
        public String point;
        public String amount;
        public String account_id;
        public String transaction_id;
        public String status;
        public String request_date;
        public String charge;
        public String charge_amount;
        public String final_amount;
        public String charge_type;
        public String name;
        public String active_percentage;
        public String reason;
    }
}
