/*
 * Turns a money string into a plain two-decimal string with US symbols and no digit grouping.
 */
package com.calrirel.android.ui.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Formats money values with two decimal places */
public final class MoneyFormatter {

  private static final DecimalFormat FORMATTER;

  static {
    // US symbols keep '.' as the decimal separator on every device locale, which the
    // lastIndexOf(".") check below depends on.
    DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);

    FORMATTER = new DecimalFormat();
    FORMATTER.setDecimalFormatSymbols(dfs);
    FORMATTER.setMaximumFractionDigits(2);
    // All integer digits are kept.
    FORMATTER.setMaximumIntegerDigits(Integer.MAX_VALUE);
    FORMATTER.setMinimumFractionDigits(2);
    FORMATTER.setGroupingUsed(false);
  }

  public static String formatMoney(String value) {
    final String result;
    // Null, empty and a lone "." all give "0.00" without parsing.
    if (value == null || value.isEmpty() || value.equals(".")) {
      result = "0.00";
    } else {
      double doubleVal;
      try {
        doubleVal = Double.parseDouble(value);
      } catch (NumberFormatException e) {
        doubleVal = Double.parseDouble("0.00");
      }

      // DecimalFormat isn't thread-safe, so the shared instance is locked while formatting.
      synchronized (FORMATTER) {
        result = FORMATTER.format(doubleVal);
      }

      // ensure two decimal places -- if the formatter does not add the decimal point, we do!
      int decIndex = result.lastIndexOf(".");
      if (decIndex == -1) {
        return result.concat(".00");
      } else if (decIndex == result.length() - 1) {
        return result.concat("00");
      } else if (decIndex == result.length() - 2) {
        return result.concat("0");
      }
    }
    return result;
  }

  /**
   * Compares after formatting, so "0.004" rounds to "0.00" and counts as zero.
   */
  public static boolean isZeroMoney(String val) {
    String compVal = formatMoney(val);
    return compVal.equals("0.00");
  }
}
