package com.velrevo.wage;

import java.util.ArrayList;

/**
 * Holds one wage response: message and status, plus one Content entry per row.
 */
public class WageItem {
    public String message;
    public String status;
    public ArrayList<Content> content;

    /**
     * Content is an inner class, so each one needs an enclosing WageItem to be created.
     */
    public class Content {
        public String name = "";
        public String impressions = "";
        public String installs = "";
        public String videos = "";
        public String isComplete = "";
    }
}
