package com.sonyericsson.trackid.rating;

/**
 * Called once per dialog, since Rating clears the star listeners after a click.
 */
public interface RatingListener {

    /**
     * Called when the user presses one of the stars.
     * @param rating number of stars rated
     */
    public void rated(int rating);
}
