/*
 * Reports whether the review popup is on by reading the review_popup key from the popup section of
 * the remote config. Only the value 1 counts as on.
 */
package remote.config

import org.json.JSONObject

object PopupConfig {
    
    fun isReviewEnabled(): Boolean{
        // The runtime type of the default picks the branch, so the Int 0 selects optInt. A missing
        // config or bad JSON falls back to 0.
        val default: Any = 0
        val value = when(default){
            is Boolean -> try{
                JSONObject(RemoteInfoFinder.findInfo("popup", "review_popup").data).optBoolean("review_popup", default)
            }catch (e: Exception){
                default
            }
            is String -> try{
                JSONObject(RemoteInfoFinder.findInfo("popup", "review_popup").data).optString("review_popup", default)
            }catch (e: Exception){
                default
            }
            is Int -> try{
                JSONObject(RemoteInfoFinder.findInfo("popup", "review_popup").data).optInt("review_popup", default)
            }catch (e: Exception){
                default
            }
            is Long -> try{
                JSONObject(RemoteInfoFinder.findInfo("popup", "review_popup").data).optLong("review_popup", default)
            }catch (e: Exception){
                default
            }else -> throw RuntimeException()
        }
        // For example, a stored 1 gives true, while 0, 2 or a missing key gives false.
        return (value as Number).toInt() == 1
    }
}
