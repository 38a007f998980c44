package com.velnenor.trackidcommon.models;

import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.util.ServerApiManager;

import java.util.List;

/**
 * Model class representing a link and its properties.
 */
public class Link extends JsonEntity implements Parcelable {
    public String href;
    public String rel;
    public String type;

    public String image;
    public String label;
    public String copyright;
    public String dominantColor;
    @SerializedName("provider")
    public String musicStreamingProvider;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Simple constructor to use when creating a view Link
     */
    public Link() {
        super();
    }

    /**
     * Constructor to use when restoring a Link from a Parcel
     */
    public Link(Parcel in) {
        // Read order must match writeToParcel exactly. Adding a field means updating both methods
        // and this array size.
        String[] data = new String[8];
        in.readStringArray(data);
        this.href = data[0];
        this.rel = data[1];
        this.type = data[2];

        this.image = data[3];
        this.label = data[4];
        this.copyright = data[5];
        this.dominantColor = data[6];
        this.musicStreamingProvider = data[7];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields are written as array entries, so they come back as null.
        dest.writeStringArray(new String[]{href, rel, type, image, label, copyright, dominantColor, musicStreamingProvider});
    }

    /**
     * A link of rel 'full' with the given href and type, as stored for a history item.
     *
     * @param href The href of the link
     * @param type The type of the link
     * @return The new Link
     */
    public static Link newFullLinkInstance(String href, String type) {
        Link link = new Link();
        link.href = href;
        link.rel = "full";
        link.type = type;
        return link;
    }

    /**
     * A link of rel 'image' with the given href, as stored for a history item.
     *
     * @param href The href of the image, may be null
     * @return The new Link
     */
    public static Link newImageLinkInstance(String href) {
        Link link = new Link();
        link.href = href;
        link.rel = "image";
        return link;
    }

    /**
     * Create a local link of type rel 'full' with the parameters from the real full link.
     *
     * @param id           The id to fetch with when opening the intent on other side
     * @param endPointType The end point key to use
     * @return The Link given the id given, or null if the id is not valid
     */
    public static Link getFullLink(String id, String endPointType) {
        // Returns null when the server APIs are not loaded, id or endPointType is empty, or no
        // entry point matches. Pairs alternate key and value.
        Link link = null;
        ServerApis serverApis = ServerApiManager.getServerApis();
        if (serverApis != null && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(endPointType)) {
            Uri uri = serverApis.getUri(endPointType, "id", id,
                    "lang", ConfigManager.getUserLanguage(),
                    "country", ConfigManager.getCountryCode());
            if (uri != null) {
                link = new Link();
                link.href = uri.toString();
                link.rel = "full";
                link.type = endPointType;
            }
        }
        return link;
    }

    /**
     * Create a local link of type rel 'full' with the parameters from the real full link.
     *
     * @param id           The id to fetch with when opening the intent on other side
     * @param endPointType The end point key to use
     * @param idType       The id typ to use when fetching
     * @return The Link given the id given, or null if the id is not valid
     */
    public static Link getFullLinkWithType(String id, String endPointType, String idType) {
        // Same as getFullLink plus an "idType" pair. Only id and endPointType are checked for
        // emptiness; idType is passed as is.
        Link link = null;
        ServerApis serverApis = ServerApiManager.getServerApis();
        if (serverApis != null && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(endPointType)) {
            Uri uri = serverApis.getUri(endPointType, "id", id,
                    "lang", ConfigManager.getUserLanguage(),
                    "country", ConfigManager.getCountryCode(),
                    "idType", idType);
            if (uri != null) {
                link = new Link();
                link.href = uri.toString();
                link.rel = "full";
                link.type = endPointType;
            }
        }
        return link;
    }

    /**
     * Given a list of links, this method will return one with the rel parameter provided from the server.
     *
     * @param links The list of links to look in
     * @param rel   The type of link we are looking for
     * @return The link with the specified rel, or null if not found
     */
    public static Link getByRel(List<Link> links, String rel) {
        Link l = null;
        // The first link whose rel matches, ignoring case, wins.
        if (links != null && rel != null) {
            for (Link link : links) {
                if (link.rel.equalsIgnoreCase(rel)) {
                    l = link;
                    break;
                }
            }
        }
        return l;
    }

    /**
     * Check if the link is empty or not
     *
     * @param link the link to check
     * @return true if the link is null or href is missing otherwise false
     */
    public static boolean isEmpty(Link link) {
        boolean isEmpty = false;
        // A link without an href counts as empty.
        if (link == null) {
            isEmpty = true;
        } else if (TextUtils.isEmpty(link.href)) {
            isEmpty = true;
        }
        return isEmpty;
    }

    public Integer getDominantColor() {
        Integer color = null;
        if (!TextUtils.isEmpty(dominantColor)) {
            // Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB", e.g. "#FF0000" gives
            // 0xFFFF0000. Other text throws IllegalArgumentException.
            color = Color.parseColor(dominantColor);
        }
        return color;
    }

    /**
     * Check if the link is having defined constant dominant color
     *
     * @param link the link to check if not empty and defined
     * @return true if the image link has constant dominant color
     */
    public static boolean containsDominantColor(Link link) {
        boolean isHaveDominant = false;
        // An href is also required, not just a dominant color.
        if (!isEmpty(link) && !TextUtils.isEmpty(link.dominantColor)) {
            isHaveDominant = true;
        }
        return isHaveDominant;
    }

    public static final Parcelable.Creator CREATOR =
            new Parcelable.Creator() {
                @Override
                public Link createFromParcel(Parcel in) {
                    return new Link(in);
                }

                @Override
                public Link[] newArray(int size) {
                    return new Link[size];
                }
            };
}
