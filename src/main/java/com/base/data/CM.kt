/*
 * Keeps the app's shared Cache and MemoryCache in static fields; initCacheManager fills both, and
 * other code reads CM.mCache through safe calls.
 */
package com.base.data

import android.content.Context

import com.base.jninative.MemoryCache

class CM {
    companion object {
        var mCache : Cache? = null
        var mMemoryCache : MemoryCache? = null

        fun initCacheManager(context: Context) {
            initMemoryCache()
            initCache(context)
        }

        fun initMemoryCache() {
            mMemoryCache = MemoryCache.getInstance()
        }

        fun initCache(context: Context): Cache? {
            // Creates the Cache only once; later calls return the existing one.
            if (mCache == null) {
                mCache = Cache(context)
            }
            return mCache
        }
    }
}
