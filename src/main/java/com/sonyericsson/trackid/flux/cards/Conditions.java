/*
 * Decides whether a flux item is shown by evaluating the JSON objects in its "conditions" array in
 * order, stopping at the first one that evaluates false. Each condition's "type" picks one check:
 * card or item support from Register, native action support, a named property from FluxApi
 * compared as a string or an integer, the device clock, or the HiddenCards set. qualify is the
 * public entry point and evaluate handles a single condition, reading only the fields its type
 * needs.
 */
package com.sonyericsson.trackid.flux.cards;

import android.text.TextUtils;

import com.sonyericsson.trackid.flux.FluxApi;
import com.sonyericsson.trackid.flux.HiddenCards;
import com.sonyericsson.trackid.flux.Register;
import com.sonyericsson.trackid.flux.actions.NativeActions;
import com.velnenor.trackidcommon.Config;
import com.velnenor.trackidcommon.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A set of helpful methods to see if a flux item conditions are met.
 *
 */
public class Conditions {

    /**
     * These are substrings of the has-value-below and has-value-from type names, and evaluate
     * tells those two types apart by which of them the type contains.
     */
    private static final String BELOW = "below";
    private static final String FROM = "from";
    private static final String SUPPORTS_ITEM = "supports-item";
    private static final String SUPPORTS_CARD = "supports-card";
    private static final String SUPPORTS_ACTION = "supports-action";
    private static final String NOT_SUPPORTS_ACTION = "not-supports-action";
    private static final String NOT_SUPPORTS_ITEM = "not-supports-item";
    private static final String NOT_SUPPORTS_CARD = "not-supports-card";
    private static final String HAS_PROPERTY = "has-property";
    private static final String HAS_VALUE = "has-value";
    private static final String NOT_HAS_PROPERTY = "not-has-property";
    private static final String NOT_HAS_VALUE = "not-has-value";
    private static final String HAS_VALUE_BELOW = "has-value-below";
    private static final String HAS_VALUE_FROM = "has-value-from";
    private static final String VALID_FROM = "valid-from";
    private static final String VALID_UNTIL = "valid-until";
    private static final String NOT_IS_HIDDEN = "not-is-hidden";
    private static final String IS_HIDDEN = "is-hidden";

    /**
     * Checks if all conditions stated in the contentItem are evaluated as true (i.e. shall we show
     * the item or not).
     *
     * @param object the content data.
     * @return true if we shall show the item, false otherwise.
     */
    public static boolean qualify(JSONObject object) {
        // Starts true so an item with no conditions array, or an empty one, qualifies.
        boolean result = true;
        JSONArray conditions = object.optJSONArray("conditions");
        if (conditions != null) {
            for (int i = 0; i < conditions.length(); i++) {
                try {
                    // Each condition overwrites the previous true result, and the loop stops at
                    // the first false, so every condition must hold for the item to show.
                    result = evaluate(conditions.getJSONObject(i));
                    if (!result) {
                        break;
                    }
                } catch (JSONException e) {
                    // A condition that throws (missing type or field, wrong value type, or a
                    // non-object entry) is skipped: result keeps its previous value and the loop
                    // moves on.
                    Log.d("Failed to evaluate condition ", e);
                }
            }
        }
        return result;
    }

    private static boolean evaluate(JSONObject condition) throws JSONException {
        // A type that matches no branch leaves this false, which hides the item.
        boolean result = false;
        String type = condition.getString("type");

        if (NOT_SUPPORTS_ITEM.equals(type) || NOT_SUPPORTS_CARD.equals(type)) {
            int value = condition.getInt("value");
            result = !Register.isSupported(value);
        } else if (SUPPORTS_ITEM.equals(type) || SUPPORTS_CARD.equals(type)) {
            int value = condition.getInt("value");
            result = Register.isSupported(value);
        } else if (SUPPORTS_ACTION.equals(type)) {
            String action = condition.getString("value");
            result = NativeActions.supports(action);
        } else if (NOT_SUPPORTS_ACTION.equals(type)) {
            String action = condition.getString("value");
            result = !NativeActions.supports(action);
        } else if (HAS_PROPERTY.equals(type) || HAS_VALUE.equals(type)) {
            String name = condition.getString("name");
            String value = condition.getString("value");
            // The match is exact string equality between the condition's value and the current
            // value of the named property.
            result = TextUtils.equals(value, FluxApi.getProperty(name));
        } else if (NOT_HAS_PROPERTY.equals(type) || NOT_HAS_VALUE.equals(type)) {
            String name = condition.getString("name");
            String value = condition.getString("value");
            result = !TextUtils.equals(value, FluxApi.getProperty(name));
        } else if (HAS_VALUE_BELOW.equals(type) || HAS_VALUE_FROM.equals(type)) {
            String name = condition.getString("name");
            int value = condition.getInt("value");
            String fluxValue = FluxApi.getProperty(name);
            // An unset or empty property leaves result false for both types. For example, with
            // property 3 and value 5, has-value-below gives true (3 < 5) and has-value-from gives
            // false.
            if (!TextUtils.isEmpty(fluxValue)) {
                int intFluxValue = Integer.valueOf(fluxValue);
                if (type.contains(BELOW)) {
                    result = (intFluxValue < value);
                } else if (type.contains(FROM)) {
                    result = (intFluxValue >= value);
                }
            }
        } else if (VALID_FROM.equals(type)) {
            long value = condition.getLong("value");
            // Both time bounds compare milliseconds strictly against the device clock, so at
            // exactly the value time neither valid-from nor valid-until holds.
            result = System.currentTimeMillis() > value;
        } else if (VALID_UNTIL.equals(type)) {
            long value = condition.getLong("value");
            result = System.currentTimeMillis() < value;
        } else if (NOT_IS_HIDDEN.equals(type)) {
            // optString tolerates a missing value field here, while the other types use getters
            // that throw and so get the condition skipped in qualify.
            String id = condition.optString("value");
            result = !HiddenCards.contains(id);
        } else if (IS_HIDDEN.equals(type)) {
            String id = condition.optString("value");
            result = HiddenCards.contains(id);
        }

        // Debug builds log each condition together with its outcome.
        if (Config.debug) {
            Log.d(condition);
            Log.d(result + "");
        }
        return result;
    }

}
