// Stand-in for androidx.core's ContextCompat, which no registry here serves: only getColor.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int id) {
        return context.getResources().getColor(id);
    }
}
