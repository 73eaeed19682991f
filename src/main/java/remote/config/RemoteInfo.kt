/*
 * One config entry. Ordering compares priority, so lower numbers sort first.
 */
package remote.config

data class RemoteInfo(
    val data: String,
    val funcType: Int,
    val priority: Int,
    val section: String
) : Comparable<RemoteInfo> {
    constructor() : this("", 0, 0, "")
    override fun compareTo(other: RemoteInfo): Int = priority - other.priority
}
