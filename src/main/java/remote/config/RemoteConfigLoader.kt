/*
 * Reads the stored config file and indexes its entries by func_type and then by section. Each
 * section's list is sorted by ascending priority. Loading runs when the object is first used and
 * again after each successful fetch. A missing or unreadable file leaves the cache as it was.
 */
package remote.config

import org.json.JSONArray
import org.json.JSONObject
import java.io.File

object RemoteConfigLoader {

    /**
     * The outer key is func_type and the inner key is section. Each load assigns a new map, so a
     * reader holding the old reference keeps the old entries.
     */
    var cache =
        HashMap<Int, HashMap<String, ArrayList<RemoteInfo>>>()

    // The config file stored by an earlier fetch serves readers until a new fetch ends.
    init {
        load()
    }

    /**
     * Returns null when the file cannot be read or is not JSON. Otherwise it returns Unit, even
     * when parsing failed and the backup was restored.
     */
    fun load(): Unit? {
        val context = AppContextHolder.context
        val file = File(RemoteConfigRepo.getConfigPath(context))


        val json = try {
            JSONObject(file.readText(Charsets.UTF_8))
        } catch (e: Exception) {
            return null
        }





        synchronized(this) {
            // Backup of the cache, restored if parsing fails
            val backup = HashMap(cache)
            // Each load replaces the entries of the previous one.
            cache = HashMap()
            try {
                val data = json.getJSONArray("data") ?: JSONArray()
                for (i in 0 until data.length()) {
                    val item = data.getJSONObject(i)
                    val funcType = item.optInt("func_type")
                    val section = item.optString("section")
                    val priority = item.optInt("priority")
                    // getString throws if key_value is absent, which aborts the whole load and
                    // restores the backup.
                    val dataStr = item.getString("key_value")

                    val sections = cache[funcType] ?: HashMap()
                    val list = sections[section] ?: ArrayList()

                    list.add(RemoteInfo(dataStr, funcType, priority, section))

                    sections[section] = list
                    cache[funcType] = sections

                    // Keep every section's entries ordered by priority
                    cache.keys.forEach { fType ->
                        val slots = cache[fType] ?: HashMap()
                        slots.keys.forEach { s ->
                            val ls = slots[s] ?: ArrayList()
                            if (ls.size > 1) {
                                // Sorting uses RemoteInfo.compareTo, so lower numbers come first;
                                // for example, priorities 5, 1, 3 become 1, 3, 5.
                                ls.sort()
                                slots[s] = ls
                            }
                        }
                        cache[fType] = slots
                    }
                }
            } catch (e: Exception) {
                cache = HashMap(backup)
                backup.clear()
            }
            backup.clear()
        }
        return Unit
    }

}
