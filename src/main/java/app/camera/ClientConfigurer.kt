package app.camera

import b.a.a.a.p0.a
import b.a.a.a.p0.d
import b.a.a.a.p0.i.b_2

/**
 * Mutates the receiver in place and assigns a new d instance on every call.
 */
object ClientConfigurer : (b_2)->Unit {
    override fun invoke(it: b_2) {
        it.apply {
            b_5 = d()
            c = a.ALL
        }
    }
}
