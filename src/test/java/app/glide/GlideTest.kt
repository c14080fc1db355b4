/*
 * Checks that Glide hands out this app's typed request manager, builder and options, and that an
 * image attachment row loads a PNG served by a local test server into its ImageView.
 */
package app.glide

import android.view.LayoutInflater
import android.graphics.Bitmap
import b5.FileMessage
import backend.BackendServer
import com.bumptech.glide.*
import com.bumptech.glide.request.RequestOptions
import gb.MessageImageAttachmentListItemBinding
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.*
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class GlideTest {
    @Test
    fun typedRequestsAndImageRowLoadsFromServer() {
        // The cast holds because the generated Glide module's factory builds AppRequestManager.
        val manager = Glide.with(app()) as AppRequestManager
        manager.setDefaultRequestOptions(RequestOptions().override(7))
        assertEquals(7, (manager.load("x") as AppRequestBuilder).overrideWidth)
        // Reflection reaches RequestManager's non-public getDefaultRequestOptions to check that
        // the stored defaults are typed too.
        assertTrue(RequestManager::class.java.getDeclaredMethod("getDefaultRequestOptions").apply { isAccessible = true }.invoke(manager) is AppRequestOptions)
        // clone keeps the AppRequestOptions type and the width override of 2.
        val options: AppRequestOptions = AppRequestOptions().skipMemoryCache(true).override(2, 3).clone()
        assertEquals(2, options.overrideWidth)
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val server = BackendServer()
        val row = MessageImageAttachmentListItemBinding.inflate(LayoutInflater.from(app()), null, false)
        row.setAttachment(FileMessage("1", server.addFile("p.png", png), "p", FileMessage.FileType.IMAGE))
        waitFor { row.attachmentImage.drawable != null }
        server.shutdown()
    }
}
