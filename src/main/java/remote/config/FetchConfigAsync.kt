/*
 * Runs a config fetch in the caller's coroutine instead of launching a new one.
 */
package remote.config

suspend fun fetchConfigAsync(mcc: String, tailId: String, apkVersion: String){
    RemoteConfigRepo.fetch(mcc, tailId, apkVersion)
}
