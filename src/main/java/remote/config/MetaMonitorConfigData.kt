/*
 * Holds version and URL values; the no-argument constructor fills in zeros and empty strings.
 */
package remote.config

data class MetaMonitorConfigData(
    var enabled: Int,
    val updaterVer: Long,
    val latestVersionName: String,
    val latestVersionCode: Int,
    val latestDate: String,
    val webUrl: String,
    val apkUrl: String
) {
    constructor() : this(0, 0L, "", 0, "", "", "")
}
