/*
 * An Identifier copied field by field, plus a web href and a StoreType; the copy constructor
 * leaves those two null.
 */
package com.sonyericsson.trackid.model;

public class Store extends Identifier {
    public String href;
    public StoreType storeType;
    public Store(Identifier id) {
        this.id = id.id;
        this.type = id.type;
        setLinks(id.getLinks());
        this.provider = id.provider;
        this.intent = id.intent;
        this.label = id.label;
    }

    public enum StoreType {
        INTENT,
        WEB
    }
}
