/*
 * Fetches remote config over HTTP and writes the JSON body to config.json in the app's private
 * remote_config directory. It then reloads RemoteConfigLoader from that file. fetchConfig launches
 * the fetch on an IO scope and keeps its Job in fetchJob, while fetch can also be awaited
 * directly. Network, write and parse failures are printed and swallowed.
 */
package remote.config

import android.content.Context
import android.os.Build
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.Locale

object RemoteConfigRepo : CoroutineScope by CoroutineScope(Dispatchers.IO) {

    /**
     * Built on first use. The base URL comes from the remote.config.url system property when it is
     * set, and from the default otherwise.
     */
    private val api: RemoteConfigApi by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("remote.config.url", "https://api.remote-config.example"))
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .build()
            .create(RemoteConfigApi::class.java)
    }

    /**
     * The fetch started last, so readers can wait for its answer.
     */
    var fetchJob: Job? = null

    fun fetchConfig(mcc: String, tailId: String, apkVersion: String) {
        // Each call replaces fetchJob with the newest launch; earlier fetches keep running and are
        // not cancelled.
        fetchJob = launch { fetch(mcc, tailId, apkVersion) }
    }

    suspend fun fetch(
        mcc: String,
        tailId: String,
        apkVersion: String
    ) {
        try {
            // The query carries the default locale's display language, the OS release, and fixed
            // platform and app_id values.
            val config = api.fetchConfig(
                mapOf(
                    "mcc" to mcc,
                    "locale" to Locale.getDefault().displayLanguage,
                    "tail_id" to tailId,
                    "apkversion" to apkVersion,
                    "osversion" to Build.VERSION.RELEASE.toString(),
                    "platform" to "android",
                    "app_id" to "YOUR_APP_ID"
                )
            )
            val context = AppContextHolder.context
            val path = getConfigPath(context)
            val dFile = File(path)
            dFile.writeText(
                config.toString()
            )
            // The reload happens only after the write, so the cache reflects the file just saved.
            RemoteConfigLoader.load()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * getDir creates the directory if needed. The loader and the fetch both use this path, so they
     * share one file.
     */
    fun getConfigPath(context: Context): String {
        val filename = "config.json"




        val directory = context.getDir(
            "remote_config",
            Context.MODE_PRIVATE
        )
        return directory.absolutePath + File.separator + filename
    }
}
