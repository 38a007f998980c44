package com.velnenor.trackidcommon.models;

/**
 * This class is useful when the server replies with an empty data object.
 * e.g {
 *      "meta": {
 *          "status": 200,
 *          "message": "OK"
 *      },
 *      "data": {}
 * }
 */
public class EmptyResult extends JsonEntity {
}
