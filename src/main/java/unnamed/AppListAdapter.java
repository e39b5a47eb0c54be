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
        return (long) position;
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
        if (convertView == null) {
            Object inflaterService = this.context.getSystemService("layout_inflater");
            LayoutInflater inflater = (LayoutInflater) inflaterService;
            int rowLayout = R.layout.package_row;
            convertView = inflater.inflate(rowLayout, parent, false);
            holder = new AppRowViewHolder();
            ImageView iconView = (ImageView) convertView.findViewById(R.id.app_image);
            holder.icon = iconView;
            TextView titleView = (TextView) convertView.findViewById(R.id.app_title);
            holder.title = titleView;
            ImageView lockView = (ImageView) convertView.findViewById(R.id.iv_lock);
            holder.lockIcon = lockView;
            convertView.setTag(holder);
        } else {
            holder = (AppRowViewHolder) convertView.getTag();
        }

        holder.icon.setImageDrawable(appInfo.icon);
        String label = appInfo.label;
        holder.title.setText(label);
        ImageView lockIcon = holder.lockIcon;
        lockIcon.setVisibility(appInfo.locked ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
