/*
 * Four constants naming an intent source, with NONE meaning none applies.
 */
package com.valrevia.ec.citizencard.zxing.android;

public enum IntentSource {
  NATIVE_APP_INTENT,
  PRODUCT_SEARCH_LINK,
  ZXING_LINK,
  NONE
}
