/*
 * Adds the article list to the common result; PolicyNewsActivity compares its size with PAGE_SIZE
 * to find the last page.
 */
package com.lormevio.funds;

import com.lormevio.data.NoticeItem;

import java.util.ArrayList;

/**
 * A page of articles.
 */
public class NoticeResult extends RegOrLoginResult {
    private ArrayList<NoticeItem> items;

    public ArrayList<NoticeItem> getItems() {
        return items;
    }
}
