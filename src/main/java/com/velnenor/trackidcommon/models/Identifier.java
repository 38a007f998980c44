package com.velnenor.trackidcommon.models;

import java.util.HashMap;
import java.util.Map;

/**
 * A model class for the trackId service. An Identifier holds information on the different providers an identifier can have.
 * Many fields are mapped down from the server.
 */
public class Identifier extends JsonEntityWithLinks {
    public String type;
    public StoreIntent intent;

    public String id;
    public String provider;
    public String label;

    public enum IdType {
        PLAY("play"),
        DOWNLOAD("download");

        private String type;

        /**
         * Filled once in the static block, keyed by each constant's lower-case string.
         */
        private static final Map<String, IdType> stringToEnum = new HashMap<>();
        static {
            IdType[] objectTypes = values();
            for (IdType object : objectTypes) {
                stringToEnum.put(object.toString(), object);
            }
        }

        IdType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return this.type;
        }

        /**
         * The match is exact: "PLAY", unknown strings and null all return null.
         */
        public static IdType fromString(String type) {
            return stringToEnum.get(type);
        }
    }
}
