// Stand-in for Places SDK (no Google cloud services here): initialize only checks the API key.
package com.google.android.libraries.places.api;

import android.content.Context;
import android.text.TextUtils;

public final class Places {
    public static void initialize(Context context, String apiKey) {
        if (TextUtils.isEmpty(apiKey)) throw new IllegalArgumentException("API key must not be empty");
    }
}
