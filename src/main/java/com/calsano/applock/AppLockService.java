/*
 * Runs a sticky foreground service whose monitor thread polls for the foreground app and launches
 * PasswordActivity when a locked package comes to the front, unless it matches the stored
 * "unlocked_package" setting. The static start, stop and restart helpers all send explicit intents
 * whose actions onStartCommand dispatches on. The start action does the one-time setup (receivers,
 * locked and launcher lists, optional keyguard disabling with call listening, notification) and
 * then restarts the monitor thread whenever "service_running" is enabled. The static stopRequested
 * flag is shared with callers that hold no service reference, and onDestroy starts the service
 * again unless shutdown() marked the stop as user-requested.
 */
package com.calsano.applock;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import unnamed.AppLockDatabase;
import unnamed.MonitorRunnable;
import unnamed.PackageChangeReceiver;
import unnamed.ScreenStateReceiver;

@SuppressLint("InlinedApi")
public class AppLockService extends Service {
 // Monitor thread runnable
 private Runnable monitorTask = new MonitorRunnable(this);
 // Monitor thread
 private Thread monitorThread;
 // Activity manager to get task info
 private ActivityManager activityManager;
 // Usage stats manager to get task info in >= Android 5.0
 private UsageStatsManager usageStatsManager;
 // Whether usage stats are available or not
 private static boolean usageStatsAvailable;
 // List containing packages that are locked
 private ArrayList lockedPackages;
 // List containing packages that are allowed as tasks (pkg for home screen/launcher)
 private ArrayList launcherPackages;
 // Receiver for screen on/off
 private BroadcastReceiver screenReceiver;
 // Broadcast receiver for package installation/removal
 private BroadcastReceiver packageReceiver;
 // Helper class for call state detection
 private CallHelper callHelper;
 // Keyguard lock
 private KeyguardManager.KeyguardLock keyguardLock;
 // Whether the notification is shown
 private boolean notificationShown;
 // Package name of the current active app
 private String currentPackage = "";
 // Context of the application
 public Context appContext = MyApplication.getInstance();
 // Access to the app settings
 public AppLockDatabase prefs;
 // Whether the monitor thread has been asked to stop
 private static boolean stopRequested = false;
 /**
  * Static, so one flag covers every instance and static callers such as restartLockService and
  * onDestroy.
  */
 public static boolean isStopRequested() { return stopRequested; }
 /**
  * Returns the value just assigned, so it can be used inside an expression.
  */
 public static boolean setStopRequested(boolean requested) { return stopRequested = requested; }
 // Whether service has been started or not
 private boolean started;
 // Whether the service was stopped by the user
 private boolean stoppedByUser;
 // Whether the service should be started again once destroyed
 private boolean forceRestart;

 /**
  * Static setter that writes the given instance's field and returns the new value.
  */
 public static String setCurrentPackage(AppLockService service, String packageName) { return service.currentPackage = packageName; }

 // Detects the foreground app and asks for the password when a locked app is opened
 public static void checkForegroundApp(AppLockService service) {
  List<UsageStats> stats;
  // "NULL" is a sentinel meaning no package found yet; the check further down sends that case to
  // the /proc scan.
  String packageName = "NULL";
  if (usageStatsAvailable) {
   long currentTime = System.currentTimeMillis();
   // Asks for daily-interval stats limited to the last 2000 ms, so only apps used within about two
   // seconds are returned.
   stats = service.usageStatsManager.queryUsageStats(
   UsageStatsManager.INTERVAL_DAILY, currentTime - 2000, currentTime);
   if (stats != null && stats.size() > 0) {
    // Keyed by last-used time, so lastKey() gives the most recently used package; two apps with
    // the same timestamp collide and the later one in the list wins.
    SortedMap<Long, UsageStats> sortedStats = new TreeMap<>();
    for(UsageStats us : stats) {
     sortedStats.put(us.getLastTimeUsed(), us);
    }
    if(!sortedStats.isEmpty())
     packageName = sortedStats.get(sortedStats.lastKey()).getPackageName();
   }
   // Walks every event of the last 100000 ms (100 s); after the loop ev holds the newest event
   // only.
   final UsageEvents usageEvents = service.usageStatsManager.queryEvents(currentTime - 100000, currentTime);
   final UsageEvents.Event ev = new UsageEvents.Event();
   while (usageEvents.hasNextEvent())
    usageEvents.getNextEvent(ev);
   // The stats result is kept only when the newest event confirms that same package moved to the
   // foreground. For example, stats naming "com.a" while the last event is "com.b" moving to the
   // background keeps the previous currentPackage.
   if(!packageName.equals(ev.getPackageName()) || ev.getEventType() != UsageEvents.Event.MOVE_TO_FOREGROUND)
    packageName = service.currentPackage;
   // The /proc scan runs only while the sentinel is still in place; a null result from it becomes
   // the empty string.
   if (packageName.equals("NULL")) {
    final String fpkgName = findTopPackageFromProc();
    packageName = (fpkgName == null) ? "" : fpkgName;
   }
  } else packageName = service.activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
  // Only packages with a launcher or home-screen entry count as a change; anything else leaves
  // currentPackage as it was.
  if(!service.launcherPackages.contains(packageName) || packageName == null)
   packageName = service.currentPackage;
  if(!packageName.equals(service.currentPackage)) {
   // Leaving a locked app for one that is neither this app nor locked clears the stored unlock, so
   // returning asks again. Going from locked "com.x" to the home screen clears it, while going to
   // the password screen keeps it.
   String oldTask = service.currentPackage;
   if(service.lockedPackages.contains(oldTask) && !service.appContext.getPackageName().equals(oldTask) &&
   !service.appContext.getPackageName().equals(packageName) && !service.lockedPackages.contains(packageName))
    service.clearUnlockedPackage();
   if(service.lockedPackages.contains(packageName)) {
    String unlockedPkg = service.prefs.getSetting("unlocked_package");
    // The single package stored as unlocked passes through without a prompt.
    if(!unlockedPkg.equals(packageName)) {
     service.launchPasswordActivity(packageName);
     // Marks this app as current so the next poll does not launch the prompt again, and returns
     // before the assignment below can overwrite it.
     service.currentPackage = "com.calsano.applock";
     return;
    }
   }
  }
  service.currentPackage = packageName;
 }
 public static ArrayList getLauncherPackages(AppLockService service) { return service.launcherPackages; }
 public static AppLockDatabase getPrefs(AppLockService service) { return service.prefs; }
 // Reads a whole text file
 private static String readFile(String path) throws IOException {
  // The first line is appended without a separator and later ones after '\n', so "a\nb\n" becomes
  // "a\nb". An empty file yields the text "null", because appending a null String writes that
  // word.
  StringBuilder fileData = new StringBuilder();
  BufferedReader reader = new BufferedReader(
  new FileReader(path));
  try {
   fileData.append(reader.readLine());
   String line = reader.readLine();
   while (line != null) {
    fileData.append('\n');
    fileData.append(line);
    line = reader.readLine();
   }
  } finally {
   // Closing in finally releases the file even when a read throws.
   reader.close();
  }
  return fileData.toString();
 }

// Starts the service
 public static final void start(Context context) { startLockService(context); }
 /**
  * Matches running services by this class's name; the widget and the boot receiver use it to
  * decide state.
  */
 public static boolean isServiceRunning(Context context) {
  ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
  for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
   if (AppLockService.class.getName().equals(service.service.getClassName()))
    return true;
  }
  return false;
 }
 public static final void startLockService(Context context) {
  // Every helper targets this class explicitly and carries an action; even stopping goes through
  // startService so that onStartCommand runs the matching branch.
  Intent intent = new Intent(context, AppLockService.class);
  intent.setPackage("com.calsano.applock");
  intent.setAction("com.calsano.applock.intent.action.start_lock_service");
  context.startService(intent);
 }
 public static final void stopAlarmLockService(Context context) {
  // This action only sets stopRequested, so the service itself stays alive.
  Intent intent = new Intent(context, AppLockService.class);
  intent.setPackage("com.calsano.applock");
  intent.setAction("com.calsano.applock.intent.action.stop_alarm_lock_service");
  context.startService(intent);
 }

// Stops the service
 public static final void stopLockService(Context context) {
  // The monitor's stop flag is raised first and "service_running" is persisted as false before the
  // stop action reaches shutdown().
  stopAlarmLockService(context);
  AppLockDatabase.getInstance(MyApplication.getInstance()).setSetting("service_running", "false");
  Intent intent = new Intent(context, AppLockService.class);
  intent.setPackage("com.calsano.applock");
  intent.setAction("com.calsano.applock.intent.action.stop_lock_service");
  context.startService(intent);
 }
 public static final void restartLockService(Context context) {
  // Raises the flag at once in the caller's process; the force_restart extra makes onStartCommand
  // restart even an instance that was never set up.
  setStopRequested(true);
  Intent intent = new Intent(context, AppLockService.class);
  intent.setPackage("com.calsano.applock");
  intent.setAction("com.calsano.applock.intent.action.restart_lock_service");
  intent.putExtra("com.calsano.applock.intent.extra.force_restart", true);
  context.startService(intent);
 }

 // Finds the foreground app's package by reading process info from /proc
 private static String findTopPackageFromProc() {
  String currentPackage = null;
  // Starts at the maximum so the first qualifying process always becomes the candidate.
  int topScore = Integer.MAX_VALUE;
  File proc = new File("/proc");
  File[] procProcesses = proc.listFiles();

  for (File file : procProcesses) {
   if (!file.isDirectory())
    continue;
   int pid;

   try {
    // Only numeric /proc entries are process ids; everything else is skipped.
    pid = Integer.parseInt(file.getName());
   } catch (NumberFormatException e) {
    continue;
   }
   try {
    String cgroups = readFile(String.format("/proc/%d/cgroup", pid));
    String[] lines = cgroups.split("\n");
    // Only processes whose cgroup file has exactly two lines are considered: the first line is
    // checked for the background group and the second for the pid and uid.
    if (lines.length != 2) // cgroup format not valid, expected 2 lines
     continue;
    String cpuSubsystem = lines[0];
    String cpuaccctSubsystem = lines[1];
    if (!cpuaccctSubsystem.endsWith(Integer.toString(pid)))
     continue; // cgroup format not valid, does not end with same pid
    if (cpuSubsystem.endsWith("bg_non_interactive")) // process is in the background cgroup
     continue;
    String cmdline = readFile(String.format("/proc/%d/cmdline", pid));
    if (cmdline.contains("com.android.systemui"))
     continue;
    if (cmdline.contains("background")) {
     continue;
    }
    String[] cgroup = cpuaccctSubsystem.split(":"); {
     // Pulls the uid from the second line. For "3:cpuacct:/uid_10057/pid_1234", field 2 is
     // "/uid_10057/pid_1234", its second "/" part is "uid_10057", and stripping "uid_" leaves
     // 10057.
     String uid = cgroup[2].split("/")[1].replace("uid_", "");
     int uidInt = Integer.parseInt(uid);
     if (uidInt < 1000 || uidInt > 1038) { // Skip UIDs of special Android system processes
      // Turns the uid into a per-user app id. 1010057 minus 10000 is 1000057, and the loop removes
      // 100000 repeatedly down to 57. Negative results, such as 2000 giving -8000, are skipped
      // below.
      uidInt = uidInt - 10000;
      while (uidInt > 100000) {
       uidInt = uidInt - 100000;
      }
      if (uidInt >= 0) // Application ID
      {
       File oomScoreAdj = new File(String.format("/proc/%d/oom_score_adj", pid));
       if (oomScoreAdj.canRead()) {
        // A readable non-zero oom_score_adj rules the process out; when the file cannot be read
        // this check is skipped.
        int oomAdj = Integer.parseInt(readFile(oomScoreAdj.getAbsolutePath()));
        if (oomAdj != 0)
         continue; // Process is in background, oom_score_adj not zero
       }
       int oomScore = Integer.parseInt(readFile(String.format("/proc/%d/oom_score", pid)));
       // The lowest oom_score wins; a strict comparison keeps the earlier process on a tie. The
       // chosen name is the raw cmdline text.
       if (oomScore < topScore) {
        currentPackage = cmdline;
        topScore = oomScore;
       }
      }
     }
    }
   } catch (IOException e) {
    // A process that exits during the scan makes its reads fail, and it is simply skipped.
    e.printStackTrace();
   }
  }
  // trim() also strips the trailing NUL characters that /proc cmdline files contain.
  return currentPackage != null ? currentPackage.trim() : null;
 }
 @Override
 public IBinder onBind(Intent intent) {
  // Returning null means the service can only be started, not bound.
  return null;
 }

// Loads packages of all the apps that are displayed in the "All Apps" screen of the device
 private ArrayList loadLauncherPackages() {
  // Combines launcher-category and home-category packages. This app and duplicates are filtered
  // only in the home loop, so an app with several launcher activities can appear more than once;
  // contains() is unaffected.
  ArrayList packages = new ArrayList<>();
  PackageManager pm = appContext.getPackageManager();
  Intent startupIntent = new Intent(Intent.ACTION_MAIN, null);
  startupIntent.addCategory(Intent.CATEGORY_LAUNCHER);
  List<ResolveInfo> activities = pm.queryIntentActivities(startupIntent, 0);
  String myPackageName = appContext.getPackageName();
  for (ResolveInfo activity : activities) {
   try {
    String packageName = activity.activityInfo.packageName;
    packages.add(packageName);
   } catch (Exception ignored) {
   }
  }
  Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
  launcherIntent.addCategory(Intent.CATEGORY_HOME);
  activities = pm.queryIntentActivities(launcherIntent, 0);
  for (ResolveInfo homeScreen : activities) {
   try {
    String packageName = homeScreen.activityInfo.packageName;
    if (!myPackageName.equals(packageName) && !packages.contains(packageName)) {
     packages.add(packageName);
    }
   } catch (Exception ignored) {
   }
  }
  return packages;
 }

 @Override
 public int onStartCommand(Intent intent, int flags, int startId) {
  // A null intent arrives when the system recreates this START_STICKY service, and it is treated
  // as a start.
  if (intent == null ||
  "com.calsano.applock.intent.action.start_lock_service".equals(intent.getAction())) {
   // One-time setup per instance; later start intents skip straight to the checks further down.
   if (!started) {
    activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
     // create broadcast receivers
    this.screenReceiver = new ScreenStateReceiver(this);
    this.packageReceiver = new PackageChangeReceiver(this);
    this.prefs = AppLockDatabase.getInstance(appContext);
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    IntentFilter locked = new IntentFilter();
    // With locking off, the package filter gets no actions, so the receiver hears nothing but is
    // still registered, which keeps the unregister in onDestroy valid.
    if (prefs.isSettingEnabled("service_running")) {
     locked.addAction(Intent.ACTION_PACKAGE_REMOVED);
     locked.addAction(Intent.ACTION_PACKAGE_ADDED);
     locked.addDataScheme("package");
    }
    registerReceiver(screenReceiver, filter);
    registerReceiver(packageReceiver, locked);
    lockedPackages = prefs.getLockedApps();
    launcherPackages = loadLauncherPackages();
    // The screen lock option disables the system keyguard and starts call-state listening;
    // onDestroy undoes both.
    if (prefs.isSettingEnabled("screenlock_enabled")) {
     KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
     keyguardLock = keyguardManager.newKeyguardLock(getPackageName());
     keyguardLock.disableKeyguard();
     callHelper = new CallHelper(this);
     // Listen for incoming and outgoing calls
     callHelper.telephonyManager = (TelephonyManager) callHelper.context.getSystemService(TELEPHONY_SERVICE);
     callHelper.telephonyManager.listen(callHelper.phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
     IntentFilter outgoingFilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
     callHelper.context.registerReceiver(callHelper.outgoingReceiver, outgoingFilter);
     // Static, so onDestroy knows the listener and receiver must be removed.
     CallHelper.listening = true;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
     // The static flag switches checkForegroundApp to the usage-stats path for every later call.
     usageStatsAvailable = true;
     usageStatsManager = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
    }
    int priority;
    if (prefs.isSettingEnabled("hide_notification_icon"))
     priority = NotificationCompat.PRIORITY_MIN;
    else priority = NotificationCompat.PRIORITY_DEFAULT;
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
    new Intent(this, KNote.class), 0);
    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
    mBuilder.setSmallIcon(R.drawable.ic_launcher);
    mBuilder.setContentTitle("K Note is Running");
    mBuilder.setContentText("Click to edit");
    mBuilder.setWhen(System.currentTimeMillis());
    mBuilder.setContentIntent(pendingIntent);
    mBuilder.setOngoing(true);
    mBuilder.setPriority(priority);
    startForeground(11259186, mBuilder.build());
    // Only this flag decides whether onDestroy calls stopForeground; HelperService is started when
    // it is false.
    this.notificationShown = prefs.isSettingEnabled("show_notification");
    if (!notificationShown) {
     HelperService.start(this);
    }
    // Sends the start action again; on that pass started is already true, so only the checks below
    // run.
    AppLockService.start(this);
    started = true;
   }
   // With both locking and the screen lock off, the whole service is stopped.
   if(!prefs.isSettingEnabled("service_running") && !prefs.isSettingEnabled("screenlock_enabled"))
   AppLockService.stopLockService(this);
   if(!prefs.isSettingEnabled("service_running"))
    AppLockService.stopAlarmLockService(this);
   // Clears the stop flag and replaces any running monitor thread, so exactly one thread is
   // tracked in monitorThread.
   if(prefs.isSettingEnabled("service_running")) {
    setStopRequested(false);
    if(monitorThread != null) {
     monitorThread.interrupt();
     monitorThread = null;
    }
    monitorThread = new Thread(monitorTask);
    monitorThread.start();
   }
  } else if ("com.calsano.applock.intent.action.restart_lock_service".equals(intent.getAction())) {
   // A restart first sets forceRestart, so onDestroy starts the service again after stopSelf.
   if (started || intent.getBooleanExtra(
   "com.calsano.applock.intent.extra.force_restart", false)) {
    forceRestart = true;
    stopSelf();
   } else shutdown();
  } else if ("com.calsano.applock.intent.action.stop_lock_service".equals(intent.getAction()))
   shutdown();
  else if ("com.calsano.applock.intent.action.stop_alarm_lock_service".equals(intent.getAction())) setStopRequested(true);
  // START_STICKY asks the system to recreate the service with a null intent after it is killed.
  return START_STICKY;
 }

 // Launches the activity to ask for the password
 private void launchPasswordActivity(String lockedApp) {
  try {
   Intent intent = new Intent(appContext, PasswordActivity.class);
   // NEW_TASK is needed because a Service context has no task to start an activity into.
   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   intent.putExtra("package", lockedApp);
   appContext.startActivity(intent);
  } catch(Exception ignored) {
   ignored.printStackTrace();
   // If the prompt cannot be shown, this app is still marked as current.
   currentPackage = "com.calsano.applock";
  }
 }

 // Clears the unlocked package across the application
 public final void clearUnlockedPackage() {
  // The empty string never matches a package name, so every locked app prompts again.
  prefs.setSetting("unlocked_package", "");
 }

 // Called when the service is destroyed
 @Override
 public void onDestroy() {
  super.onDestroy();
  // The flag is raised first so the monitor stops even before the thread is interrupted.
  AppLockService.setStopRequested(true);
  // Cleanup references
  if (monitorThread != null) {
   if (!monitorThread.isInterrupted())
    monitorThread.interrupt();
   monitorThread = null;
  }
  if (monitorTask != null) {
   monitorTask = null;
  }
  if (packageReceiver != null) {
   unregisterReceiver(packageReceiver);
  }
  if(screenReceiver != null)
   unregisterReceiver(screenReceiver);
  // The static flag makes the telephony listener and outgoing-call receiver come off only when
  // they were registered.
  if(CallHelper.listening) {
   callHelper.telephonyManager.listen(callHelper.phoneListener, PhoneStateListener.LISTEN_NONE);
   callHelper.context.unregisterReceiver(callHelper.outgoingReceiver);
   CallHelper.listening = false;
  }
  if(keyguardLock != null)
   keyguardLock.reenableKeyguard();
  if(notificationShown)
   stopForeground(true);
  // After any destroy that shutdown() did not start, the service starts itself again; the
  // user-stop mark is reset afterwards so that the next destroy restarts by default.
  if(forceRestart) {
   AppLockService.start(this);
   forceRestart = false;
  }
  else {
   if(!stoppedByUser)
    AppLockService.start(this);
   stoppedByUser = false;
  }
 }

 // Shuts down the service
 private void shutdown() {
  // stoppedByUser is set before stopSelf, so onDestroy sees it and does not restart.
  AppLockService.stopAlarmLockService(this);
  this.stoppedByUser = true;
  stopForeground(true);
  stopSelf();
 }
}
