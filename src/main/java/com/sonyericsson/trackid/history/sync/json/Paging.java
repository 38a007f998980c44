package com.sonyericsson.trackid.history.sync.json;

import com.velnenor.trackidcommon.models.JsonEntity;

/**
 * The paging block of a server history page. ServerGetAll pages by the count of items, so none
 * of its fields are read.
 */
public class Paging extends JsonEntity {
}
