/*
 * Returns the func_type 3 entry for a section whose JSON data has the key, checking in priority
 * order. If no entry has the key, it returns the first entry. It throws when the section has no
 * entries or an entry's data is not JSON.
 */
package remote.config

import org.json.JSONObject

object RemoteInfoFinder {

    @Throws(Exception::class)
    fun findInfo(section: String, key: String): RemoteInfo {
        val infos = ArrayList<RemoteInfo>()
        if (RemoteConfigLoader.cache.containsKey(3)) {
            RemoteConfigLoader.cache[3]?.get(section)?.let { infos.addAll(it) }
        } 
        
        if(infos.size == 0){
            throw Exception("NO REMOTE CONFIG")
        }
        infos.forEach {
            val data = JSONObject(it.data)
            if(data.has(key)){
                return it
            }
        }
        return infos[0]
    }
}
