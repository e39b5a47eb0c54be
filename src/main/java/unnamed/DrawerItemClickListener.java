/*
 * Handles taps in the main screen's navigation drawer. The tapped row's "item" text is matched
 * against seven titles to choose an action: a pro-upgrade dialog, three settings screens that
 * replace MainActivity, a share chooser, the store listing, or the welcome screen. Afterwards the
 * row is unchecked and the drawer is closed.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.calsano.applock.MainActivity;
import com.calsano.applock.PasswordSettings;
import com.calsano.applock.R;
import com.calsano.applock.ScreenLockSettings;
import com.calsano.applock.Settings;
import com.calsano.applock.Welcome;

import java.util.HashMap;
import java.util.List;

public final class DrawerItemClickListener implements AdapterView.OnItemClickListener {
   final MainActivity activity;
   private List items;
   /**
    * Ordered titles. What each index does is fixed by the comparisons in onItemClick, so
    * reordering this array changes which action each row triggers.
    */
   private String[] titles;

   public DrawerItemClickListener(MainActivity activity, List items, String[] titles) {
      this.activity = activity;
      this.items = items;
      this.titles = titles;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      // Each list element is a map whose "item" key holds the row's visible title. Matching is by
      // this text, not by position, so a title found in no slot triggers no action.
      String item = (String)((HashMap)this.items.get(position)).get("item");
      Intent intent;
      if(item.equals(this.titles[0])) {
         (new MaterialDialog.Builder(this.activity)).title(R.string.title_profeature).content(R.string.content_profeature).positiveText(R.string.txt_upgrade).negativeText(R.string.txt_cancel).onPositive(new ProUpgradeCallback(this)).show();
      } else if(item.equals(this.titles[1])) {
         intent = new Intent(MainActivity.getContext(this.activity), ScreenLockSettings.class);
         this.activity.startActivity(intent);
         // Finishing removes MainActivity from the back stack, so pressing back in the settings
         // screen does not return here.
         this.activity.finish();
      } else if(item.equals(this.titles[2])) {
         intent = new Intent(MainActivity.getContext(this.activity), PasswordSettings.class);
         this.activity.startActivity(intent);
         this.activity.finish();
      } else {
         if(item.equals(this.titles[3])) {
            intent = new Intent(MainActivity.getContext(this.activity), Settings.class);
            this.activity.startActivity(intent);
            this.activity.finish();
         } else if(item.equals(this.titles[4])) {
            // Generic plain-text share. The chooser lists every app that accepts text/plain, and
            // the subject and body come from string resources.
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            String subject = this.activity.getResources().getString(R.string.txt_sharesub);
            shareIntent.putExtra("android.intent.extra.SUBJECT", subject);
            String message = this.activity.getResources().getString(R.string.txt_sharemsg);
            shareIntent.putExtra("android.intent.extra.TEXT", message);
            Intent chooser = Intent.createChooser(shareIntent, "Share via");
            this.activity.startActivity(chooser);
         } else if(item.equals(this.titles[5])) {
            try {
               // The market scheme needs a store app. If none handles it, startActivity throws
               // ActivityNotFoundException and the catch opens the web listing instead.
               intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.calsano.applock"));
               this.activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
               // no store app installed, fall back to the browser
               String webUrl = "http://play.google.com/store/apps/details?id=com.calsano.applock";
               Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(webUrl));
               this.activity.startActivity(browserIntent);
            }
         } else if(item.equals(this.titles[6])) {
            intent = new Intent(MainActivity.getContext(this.activity), Welcome.class);
            // Unlike the settings entries, the welcome screen opens without finishing this
            // activity, so back returns here.
            this.activity.startActivity(intent);
         }
      }

      // Runs after every tap, including unmatched ones, so no drawer row stays checked and the
      // drawer closes.
      MainActivity.getDrawerList(this.activity).setItemChecked(position, false);
      MainActivity.getDrawerLayout(this.activity).closeDrawer(this.activity.findViewById(R.id.linear_drawer));
   }
}
