package com.sonyericsson.trackid.history;

/**
 * Hands out the package-private controller singleton behind the public History interface.
 */
public class HistoryHolder {

    /**
     * Gets a history instance that is used for general history operations like adding new items or
     * deleting items.
     *
     * @return A controller that manages all history related actions.
     */
    public static History getHistory() {
        return HistoryController.getInstance();
    }
}
