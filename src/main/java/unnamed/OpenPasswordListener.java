/*
 * On click, starts the FirstTimePassword activity from HelpFive, building the intent with the
 * application instance as its context.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.calsano.applock.FirstTimePassword;
import com.calsano.applock.HelpFive;
import com.calsano.applock.MyApplication;

public final class OpenPasswordListener implements View.OnClickListener {
    private HelpFive help;

    public OpenPasswordListener(HelpFive helpFive) {
        this.help = helpFive;
    }

    @Override
    public final void onClick(View view) {
        this.help.startActivity(new Intent(MyApplication.getInstance(), FirstTimePassword.class));
    }
}
