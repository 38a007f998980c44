/*
 * Holds a JSON identifier for a track action: its type string, id, provider, launch intent and
 * label. The IdType enum maps those type strings to constants.
 */
package com.sonyericsson.trackid.model;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;

import java.util.HashMap;
import java.util.Map;

public class Identifier extends JsonEntityWithLinks {

    public enum IdType {
        PLAY("play"),
        DOWNLOAD("download");

        private static final Map<String, IdType> stringToEnum = new HashMap<String, IdType>();

        static {
            for (IdType objectType : values()) {
                stringToEnum.put(objectType.toString(), objectType);
            }
        }

        private String type;

        IdType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }

        /**
         * Looks up the lowercase strings registered in the static block; any other string,
         * including one that differs only in case, returns null.
         */
        public static IdType fromString(String type) {
            return stringToEnum.get(type);
        }
    }

    public String type;
    public String id;
    public String provider;
    public StoreIntent intent;
    public String label;
}
