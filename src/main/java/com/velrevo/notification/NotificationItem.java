/*
 * Holds a status string and a list of Content entries, each carrying one notification string.
 */
package com.velrevo.notification;

import java.util.ArrayList;

public class NotificationItem {
    public ArrayList<Content> content;
    public String status;

    public class Content {

        public String notification;

        public Content() {
        }
    }
}
