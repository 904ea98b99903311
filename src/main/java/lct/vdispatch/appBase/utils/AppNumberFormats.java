/*
 * Each getter reads the settings afresh from UserService, builds US-based symbols whose separators
 * createSymbols may override, then lets applyGrouping switch grouping off. A settings change
 * therefore shows in the next format asked for, and null settings give plain US formatting.
 */
package lct.vdispatch.appBase.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import lct.vdispatch.appBase.busServices.UserService;
import lct.vdispatch.appBase.busServices.plexsuss.models.SettingsResponse;

/**
 * Number formats built from the server settings (currency symbol, fraction digits, separators);
 * US defaults ("$", 2 digits, "," and ".") where the settings give nothing.
 */
public class AppNumberFormats {

    /** Money, e.g. "$1,234.50". A new instance on each call. */
    public static NumberFormat getCurrencyFormat() {
        SettingsResponse settings = UserService.getInstance().getSettings();
        DecimalFormatSymbols symbols = createSymbols(settings);
        // The currency sign in the pattern below is shown as this symbol.
        symbols.setCurrencySymbol(settings != null && settings.currency_symbol != null ? settings.currency_symbol : "$");
        DecimalFormat format = new DecimalFormat("\u00A4#,##0.00", symbols);
        format.setMinimumFractionDigits(settings != null && settings.currency_min_fraction_digits != null ? settings.currency_min_fraction_digits : 2);
        // Min is set before max, so a conflicting pair ends at the max: min 3 and max 2 first
        // raise the max to 3, then lower both to 2.
        format.setMaximumFractionDigits(settings != null && settings.currency_max_fraction_digits != null ? settings.currency_max_fraction_digits : 2);
        applyGrouping(format, settings);
        return format;
    }

    /** Plain number with up to 2 fraction digits, e.g. "2.5" or "10". */
    public static NumberFormat getDecimalFormat() {
        SettingsResponse settings = UserService.getInstance().getSettings();
        DecimalFormat format = new DecimalFormat("#,##0.##", createSymbols(settings));
        applyGrouping(format, settings);
        return format;
    }

    private static DecimalFormatSymbols createSymbols(SettingsResponse settings) {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
        // Only the first character counts, so a value of ". " gives "."; an empty string keeps the
        // default ",".
        if (settings != null && settings.number_thousands_separator != null && settings.number_thousands_separator.length() > 0)
            symbols.setGroupingSeparator(settings.number_thousands_separator.charAt(0));
        if (settings != null && settings.number_fraction_separator != null && settings.number_fraction_separator.length() > 0) {
            symbols.setDecimalSeparator(settings.number_fraction_separator.charAt(0));
            // The currency format uses the monetary separator, so both are set to match.
            symbols.setMonetaryDecimalSeparator(settings.number_fraction_separator.charAt(0));
        }
        return symbols;
    }

    /** An empty thousands separator in the settings turns grouping off. */
    private static void applyGrouping(DecimalFormat format, SettingsResponse settings) {
        // Null keeps grouping and only an empty string stops it, e.g. 1234.5 becomes "$1234.50"
        // instead of "$1,234.50".
        if (settings != null && settings.number_thousands_separator != null && settings.number_thousands_separator.isEmpty())
            format.setGroupingUsed(false);
    }
}
