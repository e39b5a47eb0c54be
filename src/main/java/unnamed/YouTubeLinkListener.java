/*
 * On click, opens the URI in the link_youtube string resource with an ACTION_VIEW intent started
 * from the password setup screen. If no app can handle it, the exception is printed and the click
 * does nothing else.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.calsano.applock.FirstTimePassword;
import com.calsano.applock.R;

public final class YouTubeLinkListener implements View.OnClickListener {
    private FirstTimePassword password;

    public YouTubeLinkListener(FirstTimePassword firstTimePassword) {
        this.password = firstTimePassword;
    }

    @Override
    public final void onClick(View view) {
        try {
            this.password.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FirstTimePassword.getAppContext(this.password).getResources().getString(R.string.link_youtube))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
