/*
 * Shows an update dialog when the remote config's "update" entry is enabled and names a newer
 * version code than the installed one. The check runs in the activity's lifecycleScope: it waits
 * for any running config fetch, parses the entry with Gson, compares version codes, and shows the
 * dialog once the activity is started. Choosing the dialog's action starts a Fuel download into
 * the cache directory under a horizontal progress dialog, and ApkInstallCallback receives the
 * result together with the file's content URI.
 */
package app.camera.ui

import android.app.ProgressDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStarted
import app.onboarding.MessageDialogFragment
import app.onboarding.OnActionListener
import com.galmelor.memorycamera.R
import com.github.kittinunf.fuel.Fuel
import com.google.gson.Gson
import kotlinx.coroutines.launch
import remote.config.MetaMonitorConfigData
import remote.config.RemoteConfigRepo
import remote.config.RemoteInfoFinder
import java.io.File

/**
 * Offers the version named by the config's update entry when it is enabled and newer than the
 * installed one; its action downloads the APK under a progress dialog and starts the installer.
 */
fun checkAppUpdate(activity: FragmentActivity) {
    activity.lifecycleScope.launch {
        // A fetch started by the splash screen may still be running; its answer is the newest.
        RemoteConfigRepo.fetchJob?.join()
        // Any failure in the lookup or the parsing ends the check without a dialog.
        val update = try {
            Gson().fromJson(RemoteInfoFinder.findInfo("update", "latestVersionCode").data, MetaMonitorConfigData::class.java)
        } catch (e: Exception) {
            return@launch
        }
        @Suppress("DEPRECATION")
        val installed = activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
        // enabled must be exactly 1, and an equal version code does not count as newer: with 42
        // installed, a latestVersionCode of 42 shows nothing and 43 shows the dialog.
        if (update.enabled != 1 || update.latestVersionCode <= installed) {
            return@launch
        }
        val dialog = MessageDialogFragment.newInstance(
            activity.getString(R.string.update_title),
            activity.getString(R.string.update_message, update.latestVersionName),
            activity.getString(R.string.update_action)
        )
        dialog.listener = object : OnActionListener {
            override fun onAction(code: Int) {
                dialog.dismiss()
                @Suppress("DEPRECATION")
                val progressDialog = ProgressDialog(activity).apply {
                    setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                    max = 100
                    setMessage(activity.getString(R.string.update_downloading))
                    show()
                }
                // The file has a fixed name in the cache directory, so each download writes over
                // the previous one.
                val apkFile = File(activity.cacheDir, "update.apk")
                // FileProvider resolves this only if a provider with the authority packageName +
                // ".fileprovider" covers the cache directory.
                val apkUri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", apkFile)
                val task = Fuel.download(update.apkUrl)
                    .fileDestination(ConstantFileProvider(apkFile))
                    .progress(ProgressUpdater(progressDialog))
                    .response(ApkInstallCallback(activity, progressDialog, apkUri, apkFile))
                // The running download request goes to DismissCancelListener, which runs when the
                // progress dialog is dismissed.
                progressDialog.setOnDismissListener(DismissCancelListener(task))
            }
        }
        // withStarted suspends until the activity is at least STARTED, so the fragment transaction
        // is not committed after state has been saved.
        activity.lifecycle.withStarted {
            dialog.show(activity.supportFragmentManager, "update")
        }
    }
}
