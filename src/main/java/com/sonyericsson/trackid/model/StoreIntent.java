/*
 * An intent action string with its list of name and value extras.
 */
package com.sonyericsson.trackid.model;

import com.velnenor.trackidcommon.models.JsonEntity;

import java.util.List;

public class StoreIntent extends JsonEntity {
    public String action;
    public List<StoreExtra> extras;
}
