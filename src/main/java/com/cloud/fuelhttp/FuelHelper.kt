/*
 * Sets up the shared Fuel client and logs each outgoing request. initFuel writes a base path, a
 * 15-second timeout, an empty keystore and the platform's default socket factory and hostname
 * verifier into FuelManager.instance, then registers the logging interceptor. Requests made before
 * initFuel runs get none of these settings. Each interceptor takes the next handler and returns a
 * new handler, so it can read or change the Request but must call next for the request to go on.
 */
package com.cloud.fuelhttp

import android.util.Log
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.Headers
import com.github.kittinunf.fuel.core.Method
import com.github.kittinunf.fuel.core.Request
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection

object FuelHelper {
    fun initFuel(basePath: String) {
        FuelManager.instance.basePath = basePath
        FuelManager.instance.timeoutInMillisecond = 15000

        var keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        // Loading with a null stream and a null password gives an initialized but empty keystore.
        keyStore.load(null, null)
        FuelManager.instance.keystore = keyStore

        FuelManager.instance.socketFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
        FuelManager.instance.hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()

        FuelManager.instance.addRequestInterceptor(cUrlLoggingRequestInterceptor())
    }

    private fun cUrlLoggingRequestInterceptor()
            : ((Request) -> Request) -> (Request) -> Request {
        return { next: (Request) -> Request ->
            { r: Request ->
                var stringBuffer = StringBuffer()
                stringBuffer.append("\n-----Method = ${r.method}")
                stringBuffer.append("\n-----mediaTypes = ${r[Headers.ACCEPT]}")
                stringBuffer.append("\n-----headers = ${r.headers}")
                stringBuffer.append("\n-----url---->${r.url}")
                // Only POST requests have their parameters listed. Other methods log just the
                // method, Accept header, headers and URL.
                when (r.method) {
                    Method.POST -> {
                        stringBuffer.append("\n-----request parameters:")
                        for (params in r.parameters) {
                            stringBuffer.append("\n-----" + params.first + "=" + params.second)
                        }
                    }
                    else -> {
                    }
                }
                Log.e("TAG", stringBuffer.toString())
                // The same request is passed on unchanged, so logging never alters what is sent.
                next(r)
            }
        }
    }

    private fun tokenInterceptor()
            : ((Request) -> Request) -> (Request) -> Request {
        return { next: (Request) -> Request ->
            { r: Request ->
                val testToken = "YOUR_TOKEN_HERE"
                // Adds a header named token to the request before handing it to the next handler.
                r.header(
                    mapOf(
                        "token" to testToken
                    )
                )
                next(r)
            }
        }
    }
}
