package app.camera.config

/**
 * Recording state; IDLE must stay before RECORDING, since observers branch on the ordinal.
 */
enum class RecordState { IDLE, RECORDING }
