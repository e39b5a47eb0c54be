/*
 * Holds the views of one app row and handles clicks on its detail area and its three background
 * buttons. A tap on the detail area updates the lock icon and the background panel at once, based
 * on the entry's locked flag before the listener flips it. Every click is then passed, with the
 * row position, to the static listener in PackageListAdapter, which updates the database and the
 * entry.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calsano.applock.R;

public final class PackageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    int position;
    final ImageView icon;
    final ImageView lockIcon;
    final TextView titleView;
    final RadioGroup backgroundGroup;
    private RadioButton blackButton;
    private RadioButton noneButton;
    private RadioButton customButton;
    final LinearLayout backgroundLayout;
    private LinearLayout detailLayout;

    public PackageViewHolder(View view) {
        super(view);
        this.icon = (ImageView)view.findViewById(R.id.app_image);
        this.lockIcon = (ImageView)view.findViewById(R.id.iv_lock);
        this.titleView = (TextView)view.findViewById(R.id.app_title);
        this.backgroundGroup = (RadioGroup)view.findViewById(R.id.rg_background);
        this.blackButton = (RadioButton)view.findViewById(R.id.rb_black);
        this.noneButton = (RadioButton)view.findViewById(R.id.rb_none);
        this.customButton = (RadioButton)view.findViewById(R.id.rb_custom);
        this.backgroundLayout = (LinearLayout)view.findViewById(R.id.linear_background);
        this.detailLayout = (LinearLayout)view.findViewById(R.id.linear_detail);
        this.blackButton.setOnClickListener(this);
        this.noneButton.setOnClickListener(this);
        this.customButton.setOnClickListener(this);
        this.detailLayout.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        // The adapter position is read fresh at click time, because the position stored at bind
        // time can be stale after items move.
        this.position = this.getAdapterPosition();
        if(view.getId() == R.id.linear_detail) {
            // The flag still holds the old state here, so a locked app is about to be unlocked and
            // its panel is hidden.
            if(((AppEntry) PackageListAdapter.packages.get(this.position)).locked) {
                this.backgroundLayout.setVisibility(View.GONE);
                this.lockIcon.setImageResource(R.drawable.ic_action_lock_open);
            } else {
                // A newly locked row shows black as checked, matching the "black" background the
                // click handler stores.
                this.backgroundGroup.check(R.id.rb_black);
                this.backgroundLayout.setVisibility(View.VISIBLE);
                this.lockIcon.setImageResource(R.drawable.ic_action_lock);
            }
        }

        // With no listener set, the row's visuals change but nothing is stored.
        if(PackageListAdapter.clickListener != null) {
            PackageListAdapter.clickListener.onItemClick(view, this.position);
        }

    }
}
