/*
 * Data holder: a status plus a list of title-and-answer entries.
 */
package com.velrevo.faq;

import java.util.ArrayList;

public class FAQItem {

	public String status;
	public ArrayList<Content> content;

	public class Content {
		public String title;
		public String answer;
	}
}
