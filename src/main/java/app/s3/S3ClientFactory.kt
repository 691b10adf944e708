/*
 * Builds an AmazonS3 client for one upload from its stored metadata. The configuration disables
 * the reaper, allows three retries and uses the system proxy that getProxyUrl finds. The
 * credential pair depends on whether the app's API base URL matches the production one. The region
 * comes from the metadata, and the metadata's host, when set, overrides the endpoint.
 */
package app.s3

import android.content.Context
import android.util.Log
import app.api.callback.MelvofenCloudApiHelper
import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3
import com.amazonaws.services.s3.AmazonS3Client
import com.melvofen.android.db.greendao.S3MetadataDbEntity
import com.melvofen.android.utils.Logger
import java.net.Proxy
import java.net.ProxySelector
import java.net.URI
import java.net.URL
import java.util.Locale

object S3ClientFactory {

    @JvmField
    val DEFAULT_REGION = Regions.US_EAST_1

    @JvmStatic
    fun createS3Client(context: Context, metadata: S3MetadataDbEntity): AmazonS3 {
        val clientConfiguration = ClientConfiguration()
        clientConfiguration.withReaper(false)
        clientConfiguration.maxErrorRetry = 3
        val proxyDefault = getProxyUrl()
        if (proxyDefault != null) {
            clientConfiguration.proxyHost = proxyDefault.host
            clientConfiguration.proxyPort = proxyDefault.port
        }

        // The production cloud uses its own credentials
        val credentials = if (MelvofenCloudApiHelper.getBaseUrl(context) == "https://cloud.melvofen.com/api/v5/") {
            BasicAWSCredentials("PRODUCTION_AWS_ACCESS_KEY_ID", "PRODUCTION_AWS_SECRET_KEY")
        } else {
            BasicAWSCredentials("AWS_ACCESS_KEY_ID", "AWS_SECRET_KEY")
        }
        val amazonS3 = AmazonS3Client(credentials, clientConfiguration)

        // If Regions.fromName rejects the stored region name, the client falls back to
        // DEFAULT_REGION.
        val region = Region.getRegion(
            try {
                Regions.fromName(metadata.region)
            } catch (e: Exception) {
                DEFAULT_REGION
            }
        )
        amazonS3.setRegion(region)
        // the S3 host the cloud handed out with the upload (videos/new)
        metadata.host?.let { amazonS3.setEndpoint(it) }
        return amazonS3
    }

    private fun getProxyUrl(): URL? {
        var url: URL? = null
        try {
            val proxies = ProxySelector.getDefault().select(URI.create("http://www.google.com"))
            // Only the first proxy the selector returns counts, and an empty list or NO_PROXY
            // leaves the client connecting directly.
            val proxyDefault = if (proxies != null && proxies.isNotEmpty() && Proxy.NO_PROXY != proxies[0]) proxies[0] else null
            // The proxy type, lowercased, becomes the URL scheme and the socket address follows
            // it. URL then parses the host and port that createS3Client copies into the
            // configuration.
            val proxyStr = proxyDefault?.run { "${type().name.lowercase(Locale.getDefault())}://${address().toString()}" }
            if (proxyStr != null) {
                Logger.log(Log.DEBUG, "getProxyUrl()", "proxy url = $proxyStr")
                url = URL(proxyStr)
            }
        } catch (e: Exception) {
            Logger.log(Log.ERROR, "getProxyUrl()", e::class.java.simpleName + ": " + e.message)
        }
        return url
    }
}
