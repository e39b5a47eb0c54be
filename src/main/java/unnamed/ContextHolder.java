package unnamed;

import android.content.Context;

public final class ContextHolder {
    Context context;

    private ContextHolder(Context context) {
        this.context = context;
    }

    public ContextHolder(Context context, byte unused) {
        this(context);
    }
}
