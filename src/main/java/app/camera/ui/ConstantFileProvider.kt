/*
 * Returns the same file for every response and request, as a fixed download destination.
 */
package app.camera.ui

import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import java.io.File

class ConstantFileProvider(private val file: File) : (Response, Request) -> File {
    override fun invoke(response: Response, request: Request): File {
        return file
    }
}
