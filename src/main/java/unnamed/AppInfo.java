/*
 * Holds one installed app's icon, label, package name and lock flag, and orders entries so that
 * locked apps come first and each group is sorted by lower-cased label.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public final class AppInfo implements Comparable {
    public Drawable icon;
    public String label;
    boolean locked;
    public String packageName;

    // locked apps first, then by label ignoring case
    @Override
    public final int compareTo(Object other) {
        AppInfo otherInfo = (AppInfo) other;
        int result;
        if (this.locked != otherInfo.locked) {
            if (this.locked) {
                result = -1;
            } else {
                result = 1;
            }
        } else {
            // Example: "Maps" and "camera" compare as "maps" and "camera", so camera sorts first.
            // A null label on either side throws NullPointerException.
            result = this.label.toLowerCase().compareTo(otherInfo.label.toLowerCase());
        }

        return result;
    }
}
