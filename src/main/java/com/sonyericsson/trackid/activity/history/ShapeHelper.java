package com.sonyericsson.trackid.activity.history;

import com.velnenor.trackidcommon.util.Log;

import java.util.HashMap;

/**
 * Handles shape selection for HistoryItemViews.
 */
public class ShapeHelper {
    private static final String TAG = ShapeHelper.class.getSimpleName();

    private HashMap<String, Integer> mShapes = new HashMap<String, Integer>();

    /**
     * Gets the shape to use for a history item.
     *
     * @param itemNumber The item's index, used to pick a shape for a new group.
     * @param groupingId The identifier for the group a HistoryItem belongs to.
     * @return The shape to use for the HistoryItemView.
     */
    public HistoryItemShape.Shape getShape(int itemNumber, String groupingId) {
        Integer shapeId = mShapes.get(groupingId);
        if (shapeId == null) {
            shapeId = itemNumber % 3 + 1;
            mShapes.put(groupingId, shapeId);
        }
        return toShape(shapeId);
    }

    /**
     * Call this when you want to start selecting shapes from the beginning
     * of the sequence again.
     */
    public void resetShapes() {
        // After clearing, each group picks again from the itemNumber of its next request.
        mShapes.clear();
    }

    /**
     * Only 1 to 3 are valid; any other value logs a warning and returns HEXAGON.
     */
    private HistoryItemShape.Shape toShape(int shapeId) {
        HistoryItemShape.Shape shape;
        switch (shapeId) {
            case 1 :
                shape = HistoryItemShape.Shape.DIAMOND;
                break;
            case 2 :
                shape = HistoryItemShape.Shape.HEXAGON;
                break;
            case 3 :
                shape = HistoryItemShape.Shape.CIRCLE;
                break;
            default:
                Log.w(TAG, "Got shapeId " + shapeId + ". Only ids of value 1, 2 and 3 are "
                        + "allowed. Returning HistoryItemView.Shape.HEXAGON as fallback");
                shape = HistoryItemShape.Shape.HEXAGON;
                break;
        }
        return shape;
    }
}
