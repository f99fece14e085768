/*
 * Application object that builds its two data stores on first use and gives Coil an app-wide image
 * loader that can decode SVG.
 */
package net.melvatia.tv

import android.app.Application
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.SvgDecoder
import net.melvatia.tv.data.StreamAuthStore
import net.melvatia.tv.data.TvChannelCatalogCache

class TvApp : Application(), ImageLoaderFactory {

    val streamAuthStore: StreamAuthStore by lazy {
        StreamAuthStore(applicationContext)
    }

    val channelCatalogCache: TvChannelCatalogCache by lazy {
        TvChannelCatalogCache(applicationContext)
    }

    override fun newImageLoader(): ImageLoader =
        ImageLoader.Builder(this)
            .components {
                // Without this decoder, SVG images loaded through the shared loader cannot decode.
                add(SvgDecoder.Factory())
            }
            .build()
}
