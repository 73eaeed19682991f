/*
 * Completion callback for a download. It closes the progress dialog and then starts a view intent
 * that hands the APK to the installer. The intent starts only if the result carries no error and
 * the activity isn't finishing. From API 24 the given content URI is opened with read permission
 * granted. Below API 24, a file URI is built from the file and typed as an APK. Exceptions are
 * printed, not rethrown.
 */
package app.camera.ui

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.fragment.app.FragmentActivity
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import java.io.File

class ApkInstallCallback(
    private val activity: FragmentActivity,
    private val progressDialog: ProgressDialog,
    private val apkUri: Uri,
    private val apkFile: File
) : Function3<Request, Response, Result<*, *>, Unit> {
    override fun invoke(request: Request, response: Response, result: Result<*, *>) {
        try {
            progressDialog.dismiss()
            if (!activity.isFinishing && result.component2() == null) {
                // Passing file URIs to other apps fails from API 24, which is why this branch uses
                // the content URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val install = Intent(Intent.ACTION_VIEW, apkUri)
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    install.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    install.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
                    activity.startActivity(install)
                } else {
                    val install = Intent(Intent.ACTION_VIEW)
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    install.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
                    activity.startActivity(install)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
