/*
 * Shows whether usage access and draw-over-other-apps are granted, and sends the user to the
 * system settings screens to grant whichever is missing. Each time the activity becomes visible,
 * onStart rechecks both permissions. For each one it shows a check or remove icon and shows or
 * hides its grant button, and it hides the whole row on API levels where that permission does not
 * apply. Once every shown permission is granted, it opens HelpActivity (for the first-time action)
 * or MainActivity, then closes itself. Both grant buttons open settings with request code 1040,
 * and coming back from settings runs onStart again, which refreshes the rows.
 */
package com.calsano.applock.views

import android.app.AppOpsManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.calsano.applock.R

class PermissionsActivity : AppCompatActivity() {
    /**
     * Hands the back press to BackPressHandler and then closes this screen.
     */
    override fun onBackPressed() {
        BackPressHandler.handleBackPress()
        finish()
    }

    override fun onStart() {
        super.onStart()
        // Starts true and is cleared only by a row that is shown and not granted. Hidden rows do
        // not count, so when both rows are hidden the activity forwards at once.
        var allGranted = true

        // The usage-access row is shown only when SDK_INT is above KITKAT (19).
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
            val usageAccessLayout = findViewById<RelativeLayout>(R.id.usageAccessLayout)
            usageAccessLayout.visibility = View.VISIBLE
            val hasUsageStatsPermission =
                try {
                    val appInfo = packageManager.getApplicationInfo(packageName, 0)
                    val appOpsManager = getSystemService(APP_OPS_SERVICE) as AppOpsManager
                    val mode =
                        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT)
                            appOpsManager.checkOpNoThrow(
                                AppOpsManager.OPSTR_GET_USAGE_STATS,
                                appInfo.uid, appInfo.packageName
                            )
                        else
                            0
                    // Only MODE_ALLOWED counts as granted; any other mode returned by the app-ops
                    // check leaves the row marked as missing.
                    mode == AppOpsManager.MODE_ALLOWED
                }
                catch (e: PackageManager.NameNotFoundException) {
                    // Failing to look up this app's own package info is treated as not granted, so
                    // the grant button stays visible.
                    false
                }

            if (hasUsageStatsPermission) {
                val btnUsageAccess = findViewById<MaterialButton>(R.id.btnGrantUsageAccess)
                btnUsageAccess.visibility = View.GONE
                val ivUsageAccess = findViewById<ImageView>(R.id.ivUsageAccess)
                ivUsageAccess.setImageResource(R.drawable.ic_check_circle_black_24dp)
            }
            else {
                val btnUsageAccess = findViewById<MaterialButton>(R.id.btnGrantUsageAccess)
                btnUsageAccess.visibility = View.VISIBLE
                val ivUsageAccess = findViewById<ImageView>(R.id.ivUsageAccess)
                ivUsageAccess.setImageResource(R.drawable.ic_remove_circle_black_24dp)
                allGranted = false
            }

        } else{

            val usageAccessLayout = findViewById<RelativeLayout>(R.id.usageAccessLayout)
            usageAccessLayout.visibility = View.GONE

        }

        // Overlay permission is a runtime check only from M (23) onward, which is when
        // Settings.canDrawOverlays exists; below that the row is hidden and cannot clear
        // allGranted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            val drawOverAppsLayout = findViewById<RelativeLayout>(R.id.drawOverAppsLayout)
            drawOverAppsLayout.visibility = View.VISIBLE

            if (!Settings.canDrawOverlays(this)) {
                val btnDrawOverApps = findViewById<MaterialButton>(R.id.btnGrantDrawOver)
                btnDrawOverApps.visibility = View.VISIBLE
                val ivDrawOverApps = findViewById<ImageView>(R.id.ivDrawOverApps)
                ivDrawOverApps.setImageResource(R.drawable.ic_remove_circle_black_24dp)
                allGranted = false
            }
            else{
                val btnDrawOverApps = findViewById<MaterialButton>(R.id.btnGrantDrawOver)
                btnDrawOverApps.visibility = View.GONE
                val ivDrawOverApps = findViewById<ImageView>(R.id.ivDrawOverApps)
                ivDrawOverApps.setImageResource(R.drawable.ic_check_circle_black_24dp)
            }


        }else{
            val drawOverAppsLayout = findViewById<RelativeLayout>(R.id.drawOverAppsLayout)
            drawOverAppsLayout.visibility = View.GONE
        }

        if (allGranted) {
            // Kotlin's equals on a nullable String returns false for a null action, so a launch
            // with no action goes to MainActivity.
            if (intent.action.equals("com.calsano.applock.action.permissionFirstTime"))
            {
                // This local shadows the activity's own intent and carries the help screen's
                // first-time action.
                val intent = Intent(this, HelpActivity::class.java)
                intent.action = "com.calsano.applock.action.helpFirstTime"
                startActivity(intent)
            }
            else{
                startActivity(Intent(this, MainActivity::class.java))
            }

            // Closing here keeps back navigation from returning to a screen with nothing left to
            // grant.
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permissions)


        findViewById<MaterialButton>(R.id.btnGrantUsageAccess).setOnClickListener {
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {

                // The usage-access settings screen opens only after the user confirms the
                // explanatory dialog; dismissing it opens nothing.
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.usage_access))
                    .setMessage(getString(R.string.usage_access_help))
                    .setPositiveButton(R.string.ok,
                    { dialog, which ->
                        val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                        startActivityForResult(intent, 1040)
                    })
                    .show()
            }

        }
        findViewById<MaterialButton>(R.id.btnGrantDrawOver).setOnClickListener {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:$packageName"))
                // Uses the same request code 1040 as the usage-access request, and the package:
                // URI points the settings screen at this app.
                startActivityForResult(intent, 1040)
            }
        }

    }


    /**
     * Because both requests share code 1040, a RESULT_OK here updates the draw-over row whichever
     * settings screen returned. onStart still rechecks both permissions each time the activity
     * becomes visible.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        if (requestCode == 1040) {
            if (resultCode == RESULT_OK) {

                val btnDrawOverApps = findViewById<MaterialButton>(R.id.btnGrantDrawOver)
                btnDrawOverApps.visibility = View.GONE
                val ivDrawOverApps = findViewById<ImageView>(R.id.ivDrawOverApps)
                ivDrawOverApps.setImageResource(R.drawable.ic_check_circle_black_24dp)
            }
        }

    }
}
