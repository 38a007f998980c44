package com.velnenor.trackidcommon.models;

/**
 * A store is a sub-object of Identifier that is specific to one of the types of identifiers. Most
 * of its values are actually available in other places.
 */
public class Store extends Identifier {
    public enum StoreType {
        INTENT, WEB
    }

    public String href;
    public StoreType storeType;

    /**
     * Copies Identifier fields and shares its links list and intent object. href and storeType
     * stay unset.
     */
    public Store(Identifier identifier) {
        this.id = identifier.id;
        this.type = identifier.type;
        setLinks(identifier.getLinks());
        this.provider = identifier.provider;
        this.intent = identifier.intent;
        this.label = identifier.label;
    }
}
