/*
 * onCreate loads the launcher apps once and wires the list, the search, the three switches and the
 * settings buttons. A tap flips an app's lock state, stores it and broadcasts it to the lock
 * service. The search only swaps the adapter's items, filtered from the full list. The two lock
 * switches store their preference and then start the service through the shared intent in
 * ServiceIntentHolder.
 */
package com.calsano.applock.views

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.lock.core.service.restart.ServiceIntentHolder
import androidx.appcompat.widget.SwitchCompat
import com.calsano.applock.R
import com.calsano.applock.data.AppItem
import com.calsano.applock.data.AppPreferenceManager
import com.calsano.applock.data.LockedAppItem
import com.calsano.applock.services.advanced.AdvancedApplockService
import com.calsano.applock.widget.SearchView

/**
 * The main screen, to which the settings screens return: the launcher apps, each locked or
 * unlocked with a tap, the lock switches and the settings screens.
 */
class MainActivity : AppCompatActivity() {
    private lateinit var appPreferenceManager: AppPreferenceManager
    /**
     * This is the full sorted list, and searches filter from it. It shares its AppItem objects
     * with the adapter, so a lock toggled in a filtered view also shows in the full list.
     */
    private lateinit var appList: List<AppItem>
    private lateinit var appListAdapter: AppListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // This must come before loadLauncherApps, which reads the locked-app list from it.
        appPreferenceManager = AppPreferenceManager.getInstance(applicationContext)

        appList = loadLauncherApps()
        appListAdapter = AppListAdapter(appList)
        val lvApps = findViewById<ListView>(R.id.lvApps)
        lvApps.adapter = appListAdapter
        // The position indexes the adapter's current, possibly filtered items, not appList.
        lvApps.setOnItemClickListener { _, _, position, _ -> changeLockStatus(appListAdapter.getItem(position)) }

        val searchView = findViewById<SearchView>(R.id.searchView)
        searchView.setOnSearchQueryChangedListener(object : SearchView.SearchQueryListener {
            override fun onQueryChanged(query: String) {
                // The match ignores case; an empty query keeps every app, as every label contains
                // the empty string.
                appListAdapter.items = appList.filter { it.appName.contains(query, true) }
                appListAdapter.notifyDataSetChanged()
            }
        })
        searchView.setSearchHeader(R.string.main_apps)
        searchView.setIsSearchable(true)

        val swApplock = findViewById<SwitchCompat>(R.id.swApplock)
        // The state is restored before the listener is attached, so restoring fires no preference
        // write and no service start.
        swApplock.isChecked = appPreferenceManager.applockStatus
        swApplock.setOnCheckedChangeListener { _, isChecked ->
            appPreferenceManager.changeApplockStatus(isChecked)
            // The service is started on either change, off included.
            startApplockService()
        }
        val swScreenLock = findViewById<SwitchCompat>(R.id.swScreenLock)
        swScreenLock.isChecked = appPreferenceManager.screenLockStatus
        swScreenLock.setOnCheckedChangeListener { _, isChecked ->
            appPreferenceManager.changeScreenLockStatus(isChecked)
            startApplockService()
        }
        val swReLock = findViewById<SwitchCompat>(R.id.swReLock)
        // This switch only stores the preference; no service start follows.
        swReLock.isChecked = appPreferenceManager.reLockOnScreenOffStatus
        swReLock.setOnCheckedChangeListener { _, isChecked ->
            appPreferenceManager.changeReLockOnScreenOffStatus(isChecked)
        }

        // setAction(null), as for the buttons without an action, leaves the intent with no action.
        openOnClick(R.id.btnChangePassword, PasswordCreateActivity::class.java, "com.calsano.applock.action.changePassword")
        openOnClick(R.id.btnChangeRecovery, SecurityQuestionActivity::class.java, "com.calsano.applock.action.changeRecovery")
        openOnClick(R.id.btnVirtualButtons, VirtualButtonSettings::class.java, null)
        openOnClick(R.id.btnPermissions, PermissionsActivity::class.java, "com.calsano.applock.action.changePermissions")
        openOnClick(R.id.btnHelp, HelpActivity::class.java, null)
        openOnClick(R.id.btnUpgrade, UpgradeActivity::class.java, null)
    }

    /**
     * Starts the lock service, as the boot receiver and the job do, to follow the switches; it
     * stops itself when both locks are off.
     */
    private fun startApplockService() {
        // The intent is made once per process; whichever starter comes first creates it, and later
        // ones reuse it.
        if (ServiceIntentHolder.serviceIntent == null) {
            ServiceIntentHolder.serviceIntent = Intent(applicationContext, AdvancedApplockService::class.java)
        }
        // On O and later the service is started with startForegroundService, which requires it to
        // call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(ServiceIntentHolder.serviceIntent)
        } else {
            startService(ServiceIntentHolder.serviceIntent)
        }
    }

    /**
     * The button opens the screen with the action given; this screen closes, as each of those
     * screens opens a new main screen to return.
     */
    private fun openOnClick(buttonId: Int, screen: Class<*>, action: String?) {
        findViewById<Button>(buttonId).setOnClickListener {
            // Intent(this, screen) names the target class; the action travels only as data for
            // that screen.
            startActivity(Intent(this, screen).setAction(action))
            finish()
        }
    }

    /**
     * The apps with a launcher entry, this one left out, with their lock state and background from
     * the locked-app list (background 1 for an app never locked); locked apps first.
     */
    private fun loadLauncherApps(): List<AppItem> {
        val lockedApps = appPreferenceManager.lockedApplicationList
        val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // queryIntentActivities gives one entry per launcher activity, so without distinctBy an
        // app with several launcher icons would be listed more than once; the first entry is kept.
        return packageManager.queryIntentActivities(launcherIntent, 0)
                .filter { it.activityInfo.packageName != packageName }
                .distinctBy { it.activityInfo.packageName }
                .map {
                    // The locked list is searched linearly for each app.
                    val lockedApp = lockedApps.firstOrNull { item -> item.packageName == it.activityInfo.packageName }
                    AppItem(it.loadIcon(packageManager), it.loadLabel(packageManager).toString(),
                            it.activityInfo.packageName, lockedApp?.isLocked ?: false, lockedApp?.background ?: 1)
                }
                .sorted()
    }

    /**
     * Stores the app's new lock state and tells the lock service of it.
     */
    private fun changeLockStatus(appItem: AppItem) {
        // The item is flipped in place; appList and the adapter share it, and notifyDataSetChanged
        // then redraws its checkbox.
        appItem.isLocked = !appItem.isLocked
        // The current background is passed along with the new state.
        appPreferenceManager.setLockedAppListItem(LockedAppItem(appItem.packageName, appItem.isLocked, appItem.background))

        // The broadcast carries the package, its new lock state and its background.
        val intent = Intent("com.calsano.applock.action.APPLOCK_ITEM_CHANGED")
        intent.setPackage(packageName)
        intent.putExtra("com.calsano.applock.extras.LOCKED_PACKAGE_NAME", appItem.packageName)
        intent.putExtra("com.calsano.applock.extras.PACKAGE_LOCK_STATUS", appItem.isLocked)
        intent.putExtra("com.calsano.applock.extras.LOCKSCREEN_BACKGROUND", appItem.background)
        sendBroadcast(intent)

        appListAdapter.notifyDataSetChanged()
    }

    /**
     * This is an inner class, so getView can use the activity's layoutInflater. The search
     * replaces items wholesale, and each change needs notifyDataSetChanged.
     */
    inner class AppListAdapter(var items: List<AppItem>) : BaseAdapter() {
        override fun getCount(): Int = items.size

        override fun getItem(position: Int): AppItem = items[position]

        /**
         * The position serves as the id, so ids change whenever the filter does.
         */
        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row is reused; icon, name and checkbox are all reset below, so nothing
            // from its former app remains.
            val view = convertView ?: layoutInflater.inflate(R.layout.item_app, parent, false)
            val appItem = items[position]
            view.findViewById<ImageView>(R.id.ivAppIcon).setImageDrawable(appItem.icon)
            view.findViewById<TextView>(R.id.tvAppName).text = appItem.appName
            view.findViewById<CheckBox>(R.id.cbLocked).isChecked = appItem.isLocked
            return view
        }
    }
}
