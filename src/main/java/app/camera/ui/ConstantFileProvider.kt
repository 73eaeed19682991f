package app.camera.ui

import java.io.File

class ConstantFileProvider(private val file: File) : (c.h.b.a.b.d0, c.h.b.a.b.y) -> File {
    override fun invoke(response: c.h.b.a.b.d0, request: c.h.b.a.b.y): File {
        return file
    }
}
