package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calsano.applock.MyApplication;
import com.calsano.applock.R;

import java.util.List;

public final class PackageListAdapter extends RecyclerView.Adapter {
    static List packages;
    static OnRowClickListener clickListener;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PackageViewHolder holder2 = (PackageViewHolder)holder;
        AppEntry entry = (AppEntry) packages.get(position);

        holder2.icon.setImageDrawable(entry.icon);
        holder2.titleView.setText(entry.label);
        holder2.position = position;

        if (entry.locked) {
            switch (DatabaseHelper.getInstance(MyApplication.getInstance()).getBackground(entry.packageName)) {
                case "none":
                    holder2.backgroundGroup.check(R.id.rb_none);
                    break;
                case "black":
                    holder2.backgroundGroup.check(R.id.rb_black);
                    break;
                default:
                    holder2.backgroundGroup.check(R.id.rb_custom);
                    break;
            }

            holder2.lockIcon.setImageResource(R.drawable.ic_action_lock);
            holder2.backgroundLayout.setVisibility(View.VISIBLE);
        } else {
            holder2.lockIcon.setImageResource(R.drawable.ic_action_lock_open);
            holder2.backgroundLayout.setVisibility(View.GONE);
            holder2.backgroundGroup.check(R.id.rb_black);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.package_row, parent, false);
        return new PackageViewHolder(inflate);
    }

    public PackageListAdapter(List packages) {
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
