/*
 * RecyclerView adapter for the app list. It binds each AppEntry to a PackageViewHolder with its
 * icon, label and lock icon, and for locked apps it shows the background radio group, checked from
 * the background stored in the database. The list and the click listener are static, so
 * PackageViewHolder reads them directly, and the latest constructor call or setter applies to
 * every holder.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calsano.applock.MyApplication;
import com.calsano.applock.R;

import java.util.List;

public final class PackageListAdapter extends RecyclerView.Adapter {
    /**
     * Static so that a holder can look up the entry at a clicked position without a reference to
     * the adapter.
     */
    static List packages;
    static OnRowClickListener clickListener;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PackageViewHolder packageHolder = (PackageViewHolder)holder;
        AppEntry entry = (AppEntry) packages.get(position);

        packageHolder.icon.setImageDrawable(entry.icon);
        packageHolder.titleView.setText(entry.label);
        // Stored for reference; the holder reads the adapter position again when it is clicked.
        packageHolder.position = position;

        if (entry.locked) {
            // Any stored value other than "none" or "black", such as "custom", checks the custom
            // button.
            switch (DatabaseHelper.getInstance(MyApplication.getInstance()).getBackground(entry.packageName)) {
                case "none":
                    packageHolder.backgroundGroup.check(R.id.rb_none);
                    break;
                case "black":
                    packageHolder.backgroundGroup.check(R.id.rb_black);
                    break;
                default:
                    packageHolder.backgroundGroup.check(R.id.rb_custom);
                    break;
            }

            packageHolder.lockIcon.setImageResource(R.drawable.ic_action_lock);
            packageHolder.backgroundLayout.setVisibility(View.VISIBLE);
        } else {
            packageHolder.lockIcon.setImageResource(R.drawable.ic_action_lock_open);
            packageHolder.backgroundLayout.setVisibility(View.GONE);
            // Unlocked rows are reset to black, so a recycled view never keeps an old choice, and
            // the default matches the one stored when the app gets locked.
            packageHolder.backgroundGroup.check(R.id.rb_black);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.package_row, parent, false);
        return new PackageViewHolder(inflate);
    }

    public PackageListAdapter(List packages) {
        // Assigning the static field makes a new adapter replace the list seen by all holders,
        // including those created by an earlier adapter.
        PackageListAdapter.packages = packages;
    }

    @Override
    public final int getItemCount() {
        return packages.size();
    }

    public static void setClickListener(OnRowClickListener listener) {
        PackageListAdapter.clickListener = listener;
    }
}
