/*
 * Keys Glide caches on the URL minus its query, so URLs differing only in parameters share
 * entries.
 */
package app.beacon.attachments

import com.bumptech.glide.load.model.GlideUrl

class CacheKeyGlideUrl(url: String) : GlideUrl(url) {

    override fun getCacheKey(): String {
        var key = toStringUrl()

        key.let { _key ->
            if (_key.contains("?")) {
                // a.png?t=1 keys as a.png.
                val cutoff = _key.lastIndexOf("?")
                key = _key.substring(0, cutoff)
            }
        }

        return key
    }
}
