/*
 * Holds a provider name and id, without the links Identifier carries.
 */
package com.velnenor.trackidcommon.models;

public class Identifiers extends JsonEntity {
    public String provider;
    public String id;
}
