/*
 * Displays an HTML document stored as a raw resource in a full-screen WebView. Callers build the
 * launch intent with createIntent, which stores the resource id under the "file_name" extra, and
 * onCreate reads that id back, loads the text and sets the WebView as the content view.
 */
package com.lorrolio.degrees.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.annotation.RawRes
import androidx.appcompat.app.AppCompatActivity
import java.io.ByteArrayOutputStream
import java.io.IOException

class CGUWebViewActivity : AppCompatActivity() {

    /**
     * Copies the resource one byte at a time into a memory buffer, then decodes it with the
     * platform default charset. On an IOException the stack trace is printed and the bytes read so
     * far are returned.
     */
    private fun readRawResource(resourceId: Int): String {
        val inputStream = resources.openRawResource(resourceId)

        val byteArrayOutputStream = ByteArrayOutputStream()

        try {
            var i = inputStream.read()
            while (i != -1) {
                byteArrayOutputStream.write(i)
                i = inputStream.read()
            }
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return byteArrayOutputStream.toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to 0 when the extra is absent. The key must match the one written by
        // createIntent.
        val resourceId = intent.getIntExtra("file_name", 0)

        val webView = WebView(this).apply {
            settings.defaultTextEncodingName = "utf-8"
            // The HTML is passed inline with null base and history URLs, so there is no page URL.
            loadDataWithBaseURL(null, readRawResource(resourceId), "text/html", "utf-8", null)
        }

        setContentView(webView)
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context, @RawRes fileName: Int): Intent {
            return Intent(context, CGUWebViewActivity::class.java).putExtra("file_name", fileName)
        }
    }
}
