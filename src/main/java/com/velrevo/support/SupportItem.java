/*
 * Gson target for the support history reply. It holds a top-level status and a list of entries,
 * each describing one query with its ticket number, title, question, answer, status and dates.
 */
package com.velrevo.support;

import java.util.ArrayList;

public class SupportItem {

    public String status;
    public ArrayList<Content> content = new ArrayList<>();

    public class Content {
        public String ticket_no;
        public String title;
        public String question;
        public String answer;
        public String status;
        public String question_date;
        public String answer_date;
    }
}
