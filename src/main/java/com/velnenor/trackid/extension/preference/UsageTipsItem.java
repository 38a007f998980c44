package com.velnenor.trackid.extension.preference;

/**
 * Contains information about how to use the extension.
 * Used by the TrackIDPreferenceActivity.
 */
public class UsageTipsItem {
    /**
     * Fields are set only in the constructor and have no setters, so an item does not change after
     * it is built.
     */
    private int drawableResourceId;
    private String titleText;
    /**
     * For the first gallery item this is a format string taking the accent color and rendered as
     * HTML; for the others it is plain text.
     */
    private String screenDescriptionText;
    /**
     * Not shown for the first gallery item, which passes empty text; for the others it is a format
     * string taking the accent color and rendered as HTML.
     */
    private String tapDescriptionText;

    /**
     * Constructor.
     *
     * @param drawableResourceId - The drawable resource id.
     * @param titleText - The item title text.
     * @param screenDescriptionText - The screen description text.
     * @param tapDescriptionText - The tap description text.
     */
    public UsageTipsItem(int drawableResourceId,
            String titleText, String screenDescriptionText, String tapDescriptionText) {
        this.drawableResourceId = drawableResourceId;
        this.titleText = titleText;
        this.screenDescriptionText = screenDescriptionText;
        this.tapDescriptionText = tapDescriptionText;
    }

    /**
     * This method will retrieve the drawableResourceId.
     * @return drawableResourceId
     */
    public int getDrawableResourceId() {
        return drawableResourceId;
    }

    /**
     * This method will retrieve the titleText.
     * @return titleText
     */
    public String getTitleText() {
        return titleText;
    }

    /**
     * The method will retrieve the screen description text.
     * @return the screen description text.
     */
    public String getScreenDescriptionText() {
        return screenDescriptionText;
    }

    /**
     * The method will retrieve the tap description text.
     * @return the tap description text.
     */
    public String getTapDescriptionText() {
        return tapDescriptionText;
    }

}
