package com.sonyericsson.trackid.funfacts;

/**
 * Representation of a fun fact.
 */

public class FunFact {

    public String gnid;

    public String title;

    public String[] itemsList;

    /**
     * Creates a fun fact.
     */
    public FunFact(String id, String funFactTitle, String[] list) {
        // The array reference is kept as passed, so later changes to the caller's array show here.
        gnid = id;
        title = funFactTitle;
        itemsList = list;
    }

}
