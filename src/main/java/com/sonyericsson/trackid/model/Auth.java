/*
 * JSON flags for which sign-in methods are enabled: Facebook and Google OpenID.
 */
package com.sonyericsson.trackid.model;

import com.velnenor.trackidcommon.models.JsonEntity;

public class Auth extends JsonEntity {

    public boolean facebook;

    public boolean googleOpenId;
}
