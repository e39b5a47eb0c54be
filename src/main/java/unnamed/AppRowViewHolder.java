/*
 * Caches a package row's icon, title and lock-icon views so that recycled rows skip repeated
 * lookups.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

final class AppRowViewHolder {
   ImageView icon;
   ImageView lockIcon;
   TextView title;
}
