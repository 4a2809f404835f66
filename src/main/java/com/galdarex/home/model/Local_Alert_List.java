/*
 * Holds a list of Match objects; setUsers is its only setter and replaces the whole list, which
 * stays null until set.
 */
package com.galdarex.home.model;

import java.util.List;

public class Local_Alert_List {
    List<Match> matches;

    public List<Match> getmatches() {
        return matches;
    }

    public void setUsers(List<Match> matches) {
        this.matches = matches;
    }
}
