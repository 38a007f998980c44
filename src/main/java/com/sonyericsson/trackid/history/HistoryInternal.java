package com.sonyericsson.trackid.history;

import com.sonyericsson.trackid.history.sync.json.GetServerItem;

/**
 * Counterpart to History for changes that come from the server side. HistoryController implements
 * both. Items added here skip the duplicate check and are not sent to the server.
 */
public interface HistoryInternal {
    /**
     * Adds a history item from server to the history and notifies listeners.
     *
     * @param item The server item to add.
     */
    public void add(GetServerItem item);

    /**
     * This method will update the history item with server item details and persist it in the
     * database if anything changed.
     *
     * @param item The history item that will be updated.
     * @param createdWithServerItem which values to use
     */
    void updateHistoryItem(HistoryItem item, GetServerItem createdWithServerItem);

    /**
     * Removes the given image reference from all history items and notifies listeners.
     *
     * @param urlImage The image reference to remove
     */
    void removeImageReference(String urlImage);

    /**
     * Removes the server id from all history items.
     */
    void removeServerIdFromAllHistory();

    /**
     * Sets the server ID for the given {@link HistoryItem}.
     *
     * @param item The history item to set the id for.
     * @param serverId New id for the HistoryItem.
     * @return True if the item was updated with server id, false if not.
     */
    boolean setServerId(HistoryItem item, String serverId);

}
