package com.velnenor.gagtmhelper;

public final class R {
  public static final class styleable {
    public static final int LoadingImageView_circleCrop = 2;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    public static final int[] LoadingImageView = {
      0x7f0100f3, 0x7f0100f4, 0x7f0100f5
    };
  }
  public static final class string {
    public static final int auth_google_play_services_client_facebook_display_name = 0x7f0a01d4;
    public static final int auth_google_play_services_client_google_display_name = 0x7f0a01d5;
    public static final int common_google_play_services_unknown_issue = 0x7f0a0036;
  }
  public static final class raw {
    public static final int gtm_analytics = 0x7f080002;
  }
  public static final class integer {
    public static final int google_play_services_version = 0x7f0d0009;
  }
  public static final class id {
    public static final int adjust_height = 0x7f10003d;
    public static final int adjust_width = 0x7f10003e;
    public static final int none = 0x7f100017;
  }
  public static final class attr {
    public static final int circleCrop = 0x7f0100f5;
    public static final int imageAspectRatio = 0x7f0100f4;
    public static final int imageAspectRatioAdjust = 0x7f0100f3;
  }
}
