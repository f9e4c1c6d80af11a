/*
 * Fixed scanner settings kept as compile-time constants rather than stored preferences. The String
 * fields are preference key names. The boolean fields and KEY_FRONT_LIGHT_MODE are the setting
 * values themselves, despite the KEY_ prefix: for example, beep on, vibrate off, and all six
 * decode-format flags true. Because they are constants, changing a setting means editing this
 * class and rebuilding.
 */
package com.aliyun.iot.aep.sdk.scan.manager;

/**
 * Handle preferences
 */
public class ManagerConstants {

  public static final String KEY_AUTO_OPEN_WEB = "preferences_auto_open_web";
  public static final String KEY_ENABLE_HISTORY = "preferences_history";
  public static final String KEY_SUPPLEMENTAL = "preferences_supplemental";
  public static final String KEY_SEARCH_COUNTRY = "preferences_search_country";
  public static final String KEY_COPY_TO_CLIPBOARD = "preferences_copy_to_clipboard";
  public static final String KEY_BULK_MODE = "preferences_bulk_mode";
  public static final String KEY_REMEMBER_DUPLICATES = "preferences_remember_duplicates";
  public static final String KEY_CUSTOM_PRODUCT_SEARCH = "preferences_custom_product_search";
  public static final boolean KEY_PLAY_BEEP = true;
  public static final boolean KEY_VIBRATE = false;
  public static final boolean KEY_DECODE_1D_PRODUCT = true;
  public static final boolean KEY_DECODE_1D_INDUSTRIAL = true;
  public static final boolean KEY_DECODE_QR = true;
  public static final boolean KEY_DECODE_DATA_MATRIX = true;
  public static final boolean KEY_DECODE_AZTEC = true;
  public static final boolean KEY_DECODE_PDF417 = true;
  public static final boolean KEY_DISABLE_AUTO_ORIENTATION = true;
  public static final boolean KEY_INVERT_SCAN = false;
  public static final boolean KEY_DISABLE_BARCODE_SCENE_MODE = true;
  public static final boolean KEY_DISABLE_METERING = true;
  public static final boolean KEY_DISABLE_EXPOSURE = true;
 
  public static final boolean KEY_AUTO_FOCUS = true;
  /**
   * The front light mode is held as the text "OFF", not as a boolean.
   */
  public static final String KEY_FRONT_LIGHT_MODE = "OFF";
  public static final boolean KEY_DISABLE_CONTINUOUS_FOCUS = true;
}
