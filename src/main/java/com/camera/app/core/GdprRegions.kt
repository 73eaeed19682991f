package com.camera.app.core

/**
 * The regions whose users must give consent before the app starts: the EU, the EEA and the UK.
 */
object GdprRegions {
    val countries = listOf(
        "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
        "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB"
    )

    val mccCodes = listOf(
        232, 206, 284, 219, 280, 230, 238, 248, 244, 208, 262, 202, 216, 272, 222,
        247, 246, 270, 278, 204, 260, 268, 226, 231, 293, 214, 240, 274, 295, 242, 234, 235
    )
}
