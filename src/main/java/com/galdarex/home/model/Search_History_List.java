/*
 * Wraps a list of search keyword strings; the getter returns the stored list, null until set.
 */
package com.galdarex.home.model;

import java.util.List;

public class Search_History_List {
    private List<String> keywords;

    public List<String> getSearchKeywords() {
        return keywords;
    }

    public void setSearchKeywords(List<String> keywords){
        this.keywords = keywords;
    }
}
