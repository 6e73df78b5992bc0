/*
 * A Volley error holding a key. getLocalizedText treats the key as a string resource name in the
 * app package and falls back to "Validation error" when no resource matches.
 */
package done.lumi;

import android.content.Context;

import com.android.volley.VolleyError;

public class ValidationError extends VolleyError {

    private final String errorKey;

    public ValidationError (String errorKey) {
        this.errorKey = errorKey;
    }

    public String getLocalizedText () {
        Context context = LumiApplication.getContext();
        int resourceId = context.getResources ().getIdentifier (errorKey, "string", context.getPackageName());
        // getIdentifier returns 0 when no resource has this name.
        if (resourceId == 0) {
            return "Validation error";
        }
        String localizedText = context.getResources ().getString(resourceId);
        return localizedText != null ? localizedText : "Validation error";
    }
}
