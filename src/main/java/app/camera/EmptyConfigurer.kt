package app.camera

import b.a.a.m.d

/**
 * A configurer that leaves its receiver unchanged, for when no setup is needed.
 */
object EmptyConfigurer:(d)->Unit{
    override fun invoke(receiver: d) {

    }
}
