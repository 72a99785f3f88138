package com.velrevo.support;

import java.util.ArrayList;

/**
 * This helps to Parse JSON
 * */

class SupportTitleItem {

    /**
     * Gson model for a list of support titles, each holding an id and a name.
     */
    ArrayList<Content> content = new ArrayList<>();

    class Content {
        String id, name;
    }
}
