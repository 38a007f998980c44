package com.sonyericsson.trackid.flux.ui;

/**
 * Default Flux Activity
 */
@SuppressWarnings("unused")
public class FluxActivity extends FluxBaseActivity {
}
