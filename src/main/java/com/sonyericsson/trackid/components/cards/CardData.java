package com.sonyericsson.trackid.components.cards;

/**
 * Holder class for a Card
 */
public class CardData {
    /**
     * One of the ViewType constants; object holds the data for that row type.
     */
    public int viewType;
    public Object object;

    /**
     * Create a card holder class
     */
    public CardData(int viewType, Object object) {
        this.viewType = viewType;
        this.object = object;
    }
}
