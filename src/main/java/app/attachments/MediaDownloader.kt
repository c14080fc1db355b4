/*
 * Copies the body of an HTTP URL into an already open file descriptor on a background coroutine
 * and reports the outcome through a DownloadCallback. The scope's SupervisorJob keeps one failed
 * download from cancelling others, and onProgress and onError run on the IO thread while onSuccess
 * is posted to the main thread.
 */
package app.attachments

import android.os.ParcelFileDescriptor
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class MediaDownloader {
    interface DownloadCallback {
        fun onProgress()
        fun onSuccess(fileUrl: String)
        fun onError(errorMessage: String)
    }

    val scope = CoroutineScope(SupervisorJob())

    fun download(
        fileUrl: String,
        fileDescriptor: ParcelFileDescriptor?,
        downloadCallback: DownloadCallback
    ) {
        scope.launch(Dispatchers.IO) {
            // Without a descriptor there is nowhere to write, so the download stops here.
            if (fileDescriptor == null) {
                downloadCallback.onError("FileDescriptor is null")
                return@launch
            }

            var con: HttpURLConnection? = null
            var inputStream: InputStream? = null
            var fileOutput: FileOutputStream? = null
            try {
                val url = URL(fileUrl)
                con = url.openConnection() as HttpURLConnection
                con.connect()
                inputStream = con.inputStream
                fileOutput = FileOutputStream(fileDescriptor.fileDescriptor)


                val buffer = ByteArray(4096)
                var bufferLength: Int

                // read returns -1 at end of stream and may fill less than the buffer, so a
                // 10000-byte body gives at least three chunks and as many onProgress calls.
                while (inputStream.read(buffer).also { bufferLength = it } != -1) {
                    downloadCallback.onProgress()
                    fileOutput.write(buffer, 0, bufferLength)

                }
                // onSuccess is posted to the main thread only when the whole file was written.
                fileOutput.close()
                scope.launch(Dispatchers.Main) {
                    downloadCallback.onSuccess(fileUrl)
                }

            } catch (e: Exception) {
                // An HTTP error status makes inputStream throw, which lands here; a null message
                // is sent as an empty string.
                downloadCallback.onError(e.message.orEmpty())
                e.printStackTrace()
            } finally {
                // Close failures are reported through onError too, and the connection is
                // disconnected either way.
                try {
                    fileOutput?.close()
                    inputStream?.close()
                } catch (e: IOException) {
                    downloadCallback.onError(e.message.orEmpty())
                }
                con?.disconnect()
            }
        }

    }
}
