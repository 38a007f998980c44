package com.velnenor.trackidcommon.models;

/**
 * The purpose of this class is to allow one greater entity called JsonEntity.
 */
public abstract class JsonEntity {
}
