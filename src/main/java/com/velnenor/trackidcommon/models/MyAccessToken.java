/*
 * Access and refresh tokens with scope and user; expires_in is a string.
 */
package com.velnenor.trackidcommon.models;

public class MyAccessToken extends JsonEntity {
    public String access_token;
    public String token_type;
    public String scope;
    public String user_id;
    public String refresh_token;
    public String expires_in;
}
