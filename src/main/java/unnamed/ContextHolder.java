/*
 * Wraps a single Context in a package-visible field for other code to read.
 */
package unnamed;

import android.content.Context;

public final class ContextHolder {
    Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
