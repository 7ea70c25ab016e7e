package com.calrirel.android.ui.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.calrirel.android.logging.TextUtils2;

/**
 * Static helpers for showing and opening postal addresses.
 */
public final class AddressUtils {

  /**
   * Joins the given address fields with commas, skipping empty ones
   *
   * @param address1 data for the first part (street address)
   * @param city city; state follows it separated by a space
   * @param state state; if city is empty, state is separated by a comma
   */
  public static String formatAddress(
      String address1, String address2, String city, String state, String zip, String country) {
    // address1 is required: a null value makes the StringBuilder constructor throw. Null or empty
    // other parts are skipped.
    StringBuilder sb = new StringBuilder(address1);
    if (!TextUtils2.nullToEmpty(address2).isEmpty()) {
      sb.append(", ").append(address2);
    }
    if (!TextUtils2.nullToEmpty(city).isEmpty()) {
      sb.append(", ").append(city);
      if (!TextUtils2.nullToEmpty(state).isEmpty()) {
        sb.append(' ').append(state);
      }
    } else if (!TextUtils2.nullToEmpty(state).isEmpty()) {
      sb.append(", ").append(state);
    }
    if (!TextUtils2.nullToEmpty(zip).isEmpty()) {
      sb.append(", ").append(zip);
    }
    if (!TextUtils2.nullToEmpty(country).isEmpty()) {
      sb.append(", ").append(country);
    }
    return sb.toString();
  }

  /** Opens Google Maps with the given address */
  public static boolean openInMaps(Context context, String address) {
    try {
      // URLEncoder encodes spaces as '+' and escapes commas, so the whole address travels as one
      // query value.
      Uri uri = Uri.parse("https://maps.google.com/maps?q=" + URLEncoder.encode(address, "UTF-8"));

      // try using the Google Maps app first
      try {
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Naming the Maps component explicitly throws ActivityNotFoundException when that app is
        // absent, which leads to the generic fallback.
        mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        context.startActivity(mapIntent);
        return true;
      } catch (ActivityNotFoundException e) {
        // no Google Maps app, so try any app that can view the link
        try {
          context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
          return true;
        } catch (ActivityNotFoundException ex) {
          // no app can view the link
          return false;
        }
      }
    } catch (UnsupportedEncodingException e) {
      return false;
    }
  }
}
