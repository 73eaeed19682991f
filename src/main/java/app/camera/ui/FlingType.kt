package app.camera.ui

/**
 * Direction of a horizontal fling on the preview: left moves to the next mode, right to the
 * previous one.
 */
enum class FlingType { FLING_TYPE_LEFT, FLING_TYPE_RIGHT }
