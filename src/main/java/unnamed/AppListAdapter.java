/*
 * Feeds a list of AppInfo entries to a list view. Each row is inflated from the package_row layout
 * once, and its three views are cached in an AppRowViewHolder stored as the row's tag. A recycled
 * row reuses that holder and is then filled with the entry's icon, label and lock-icon visibility.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsano.applock.R;

import java.util.List;

public final class AppListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The caller's list is stored by reference and cast to AppInfo on each access, so the caller's
     * later changes to it appear here.
     */
    private final List items;

    public AppListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever entries are inserted or
        // removed.
        return position;
    }

    @Override
    public final Object getItem(int position) {
        return this.getAppInfo(position);
    }

    public final AppInfo getAppInfo(int position) {
        return (AppInfo) this.items.get(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        AppRowViewHolder holder;
        AppInfo appInfo = this.getAppInfo(position);
        // Only a fresh row pays for inflation and findViewById; a recycled row already carries its
        // holder in its tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.package_row, parent, false);
            holder = new AppRowViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.app_image);
            holder.title = (TextView) convertView.findViewById(R.id.app_title);
            holder.lockIcon = (ImageView) convertView.findViewById(R.id.iv_lock);
            convertView.setTag(holder);
        } else {
            holder = (AppRowViewHolder) convertView.getTag();
        }

        holder.icon.setImageDrawable(appInfo.icon);
        holder.title.setText(appInfo.label);
        // GONE rather than INVISIBLE, so unlocked rows reserve no space for the lock icon.
        holder.lockIcon.setVisibility(appInfo.locked ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
