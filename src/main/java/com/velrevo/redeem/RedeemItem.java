/*
 * Holds a reply listing redeem options: a status plus Content entries with each option's name,
 * point limits, rate, charge and app icon and link, all as strings; content starts empty, so a
 * reply without the key gives an empty list rather than null.
 */
package com.velrevo.redeem;

import java.util.ArrayList;

public class RedeemItem {

    public String status;
    public ArrayList<Content> content = new ArrayList<>();

    public class Content {

        public String id;
        public String name;
        public String point;
        public String currency;
        public String max_point;
        public String min_point;
        public String charge;
        public String rate;
        public String charge_type;
        public String app_icon;
        public String app_link;
    }
}
