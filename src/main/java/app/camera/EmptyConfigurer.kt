/*
 * A request configurer that leaves the HttpRequestBuilder unchanged.
 */
package app.camera

import io.ktor.client.request.HttpRequestBuilder

object EmptyConfigurer:(HttpRequestBuilder)->Unit{
    override fun invoke(receiver: HttpRequestBuilder) {

    }
}
