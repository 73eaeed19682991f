package app.camera.ui

/**
 * Receives the uri of a tapped gallery tile and the uris of the whole list.
 */
interface ResultListener {
    fun onResult(targetUriStr: String, picsUriList: List<String>)
}
