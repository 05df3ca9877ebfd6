package androidx.core.content;

import android.content.Context;

/**
 * Replacement for androidx's ContextCompat (androidx is not served here): the one call the app makes.
 */
public class ContextCompat {
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
