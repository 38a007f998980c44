package com.velnenor.trackidcommon.volley;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.TrackIdNetwork;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transforms some json responses before they get processed by Volley.
 */
public class FluxNetwork extends TrackIdNetwork {

    public static class Key {
        public static final String OBJECT_CARDS = "cards";
        public static final String OBJECT_ITEMS = "items";
        public static final String PARAM_TYPE = "type";
        public static final String PARAM_COLUMN_COUNT = "columnCount";
    }

    public static class Type {
        /**
         * These match the numeric "type" field of cards and items. CONVERTED_CARD and
         * DROPSHADOW_CARD are written by split101.
         */
        protected static final int ACTIONBAND_EXP = 11001;
        protected static final int SOLID_CARD = 101;
        protected static final int WRAPPING_GRID = 1014;

        protected static final int CONVERTED_CARD = 10005;
        protected static final int DROPSHADOW_CARD = 10006;
    }

    static final String SCHEME_FLUX = "flux";
    static final String SCHEME_FLUXS = "fluxs";

    private static final String SCHEME_HTTP = "http";
    private static final String SCHEME_HTTPS = "https";

    /**
     * Fixes the scheme "flux" or "fluxs" to "http" or "https".
     *
     * @param childUrl Url to fix scheme for.
     * @return The corresponding url with supported/mapped scheme.
     */
    public static String convertFluxUrlToHttpUrl(String childUrl) {
        // Null or empty input is returned as is. URI.create throws IllegalArgumentException on
        // malformed input.
        if (TextUtils.isEmpty(childUrl)) {
            return childUrl;
        }
        URI fixedUri = URI.create(childUrl);
        if (SCHEME_FLUXS.equals(fixedUri.getScheme())) {
            fixedUri = URI.create(childUrl.replaceFirst(SCHEME_FLUXS, SCHEME_HTTPS));
        } else if (SCHEME_FLUX.equals(fixedUri.getScheme())) {
            fixedUri = URI.create(childUrl.replaceFirst(SCHEME_FLUX, SCHEME_HTTP));
        }
        return fixedUri.toString();
    }

    /**
     * Changes the scheme "http" or "https" to "flux" or "fluxs".
     *
     * @param childUrl Url to change scheme for.
     * @return The corresponding url with the flux scheme.
     */
    public static String convertHttpUrlToFluxUrl(String childUrl) {
        if (TextUtils.isEmpty(childUrl)) {
            return childUrl;
        }
        URI fixedUri = URI.create(childUrl);
        if (SCHEME_HTTPS.equals(fixedUri.getScheme())) {
            fixedUri = URI.create(childUrl.replaceFirst(SCHEME_HTTPS, SCHEME_FLUXS));
        } else if (SCHEME_HTTP.equals(fixedUri.getScheme())) {
            fixedUri = URI.create(childUrl.replaceFirst(SCHEME_HTTP, SCHEME_FLUX));
        }
        return fixedUri.toString();
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        Log.d("url " + request.getUrl());
        // The body is decoded and re-encoded with the platform default charset. Bodies that are
        // not a JSON object pass through unchanged.
        NetworkResponse response = super.performRequest(request);
        if (response != null && response.data != null) {
            String jsonStr = new String(response.data);
            try {
                JSONObject responseJson = new JSONObject(jsonStr);
                final long start = System.currentTimeMillis();
                JSONObject out = preProcessResponse(responseJson);
                if (out == null) {
                    out = responseJson;
                }

                Log.d("PreProcess time: " + (System.currentTimeMillis() - start));

                // Status and headers are kept. Only the body is replaced.
                response = new NetworkResponse(response.statusCode, out.toString().getBytes(),
                        response.headers, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (response != null) {
            Log.d("Empty response data - response code: " + response.statusCode + " "
                    + request.getUrl());
        } else {
            Log.d("Empty response: " + request.getUrl());
        }

        return response;
    }

    /**
     * Rewrites at most one card per pass, then the split methods call back here until no card
     * qualifies. A missing "cards" array throws JSONException, and the response is returned as it
     * stands.
     */
    private JSONObject preProcessResponse(JSONObject response) {
        try {
            if (response != null) {
                JSONArray cards = response.getJSONArray(Key.OBJECT_CARDS);
                int nbrCards = (cards != null ? cards.length() : 0);
                JSONObject card, item;
                JSONArray items;
                int cardType;
                for (int i = 0; i < nbrCards; ++i) {
                    card = cards.getJSONObject(i);
                    items = card.optJSONArray(Key.OBJECT_ITEMS);
                    int itemSize = (items != null ? items.length() : 0);
                    cardType = card.getInt(Key.PARAM_TYPE);
                    // A solid card with more than 8 items becomes one card per item. For example,
                    // 10 items become 10 converted cards plus 1 drop-shadow card in its place.
                    if (cardType == Type.SOLID_CARD && itemSize > 8) {
                        // split the 101 into multiple card
                        Log.d("split this " + cardType + " into " + itemSize + " cards");
                        return split101(response, cards, i, card, items);
                    } else {
                        for (int j = 0; j < itemSize; ++j) {
                            item = items.getJSONObject(j);
                            cardType = (item != null ? item.getInt(Key.PARAM_TYPE) : 0);
                            if (cardType == Type.WRAPPING_GRID) {
                                JSONArray itemItems = item.optJSONArray(Key.OBJECT_ITEMS);
                                int itemItemsSize = (itemItems != null ? itemItems.length() : 0);
                                int columnCount = item.optInt(Key.PARAM_COLUMN_COUNT, 1);
                                // Integer division: 7 entries with columnCount 3 gives 2. A split
                                // needs at least two full rows, so 5 entries with 3 columns stay
                                // as one card.
                                int nbrNewCards = (itemItemsSize / columnCount);
                                if (itemItemsSize > 0 && nbrNewCards > 1) {
                                    Log.d(itemItemsSize + " 1014 should be divided in "
                                            + nbrNewCards + " cards");
                                    return split1014(response, cards, i, card, items, j, item,
                                            itemItems);
                                }
                            } // Type.WRAPPING_GRID
                        } // loop items
                    }
                } // loop cards
            } // response != null
            return response;
        } catch (JSONException e) {
            Log.d("Failed to preprocess", e);
            return response;
        }

    }

    /**
     * The new order is: cards before index, one CONVERTED_CARD per item, a DROPSHADOW_CARD with
     * empty items, then the cards after index. Recursion ends because none of the new cards has
     * type 101.
     */
    private JSONObject split101(JSONObject response, JSONArray cards, int index, JSONObject card,
            JSONArray items)
            throws JSONException {
        int nbrCards = cards.length();
        int nbrItems = items.length();
        JSONArray newCards = new JSONArray();
        int i = 0;
        for (i = 0; i < index; ++i) {
            newCards.put(cards.get(i));
        }
        JSONObject newCard, newItem;
        JSONArray newItems;
        // the card duplicated but set to CONVERTED_CARD
        newItem = new JSONObject(card.toString());
        newItem.put(Key.PARAM_TYPE, Type.CONVERTED_CARD);
        // A placeholder replaces the item array before serialising, so each clone copies only the
        // metadata. It is overwritten on every copy.
        newItem.put(Key.OBJECT_ITEMS, "ease cloning");
        String invariantStr = newItem.toString();
        for (int j = 0; j < nbrItems; ++j) {
            newCard = new JSONObject(invariantStr);
            newItems = new JSONArray();
            newItems.put(items.get(j));
            newCard.put(Key.OBJECT_ITEMS, newItems);
            newCards.put(newCard);
        } // loop a card item
        // add a card with dropshadow to provide DS effect
        newCard = new JSONObject(invariantStr);
        newCard.put(Key.PARAM_TYPE, Type.DROPSHADOW_CARD);
        newCard.put(Key.OBJECT_ITEMS, new JSONArray());
        newCards.put(newCard);
        // Skips the original card, which the new cards replace.
        ++i;
        for (; i < nbrCards; ++i) {
            newCards.put(cards.get(i));
        }
        response.put(Key.OBJECT_CARDS, newCards);
        // we resort into a new rearranged response
        // that might or might not need another round
        return preProcessResponse(response);
    }

    /**
     * Keeps the original card with the grid item removed. After it come nbrNewCards copies, each
     * holding one grid item with columnCount entries, the last one holding any remaining entries.
     * Example: 6 entries and 3 columns give the trimmed card plus 2 cards. Each new grid divides to
     * at most 1, so it is not split again.
     */
    private JSONObject split1014(JSONObject response, JSONArray cards, int index,
            JSONObject card, JSONArray items,
            int itemIndex, JSONObject item, JSONArray itemItems) throws JSONException {
        int nbrCards = cards.length();
        int nbrItems = items.length();
        int itemItemsSize = itemItems.length();
        int columnCount = item.optInt(Key.PARAM_COLUMN_COUNT, 1);
        int nbrNewCards = ((itemItemsSize + columnCount - 1) / columnCount);

        JSONArray newCards = new JSONArray();
        int i = 0;
        for (i = 0; i < index; ++i) {
            newCards.put(cards.get(i));
        }
        // remove the index-item from the actual card
        JSONArray newCurrentItems = new JSONArray();
        for (int j = 0; j < nbrItems; ++j) {
            if (j != itemIndex) {
                newCurrentItems.put(items.get(j));
            }
        }
        // Items that followed the grid stay in the original card, above the new rows.
        if (newCurrentItems.length() > itemIndex) {
            Log.w("Warning items after 1014 split, best effort UI");
        }
        card.put(Key.OBJECT_ITEMS, newCurrentItems);
        newCards.put(card);

        JSONObject newCard, newItem;
        String cardInvariant = card.toString();
        String itemInvariant = item.toString();
        JSONArray newItems;

        int itemItemsIndex = 0;
        for (int j = 0; j < nbrNewCards; ++j) {
            // card is the exact same metadata as the original card

            newCard = new JSONObject(cardInvariant);
            // item is a 1014 wrapping grid
            newItem = new JSONObject(itemInvariant);
            newItems = new JSONArray();
            for (int k = 0; k < columnCount && itemItemsIndex < itemItemsSize; ++k) {
                newItems.put(itemItems.get(itemItemsIndex++));
            }
            // set the items back on the just created 1014
            newItem.put(Key.OBJECT_ITEMS, newItems);
            // add cards item item
            newItems = new JSONArray();
            newItems.put(newItem);
            newCard.put(Key.OBJECT_ITEMS, newItems);
            newCards.put(newCard);
        } // loop a card item
        // Skips the original card, which was already added in its trimmed form.
        ++i;
        for (; i < nbrCards; ++i) {
            newCards.put(cards.get(i));
        }
        response.put(Key.OBJECT_CARDS, newCards);
        return preProcessResponse(response);
    }
}
