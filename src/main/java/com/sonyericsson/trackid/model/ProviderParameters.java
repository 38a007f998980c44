/*
 * Plain holder that pairs a provider string with a uri string.
 */
package com.sonyericsson.trackid.model;

public class ProviderParameters {
    public String provider;
    public String uri;
}
