package app.camera

object NetworkConfigurer : (b.a.a.a.b.d.a) -> Unit {
    override fun invoke(it: b.a.a.a.b.d.a) {
        it.apply {
            // SettingsConfigurer is passed here as a function value, not invoked at this point.
            a_4 = b.a.a.a.b.a.a(g.a.a.a.t0.m.o1.c_2.j(null, SettingsConfigurer, 1))
            // The two calls run on b_5 in this order, one array entry each.
            g.v.g_2.c(
                b_5,
                arrayOf<b.a.c.f>(
                    b.a.c.f.a.b
                )
            )
            g.v.g_2.c(
                b_5,
                arrayOf<b.a.c.f>(
                    b.a.c.f.c_2.a
                )
            )
        }
    }
}
