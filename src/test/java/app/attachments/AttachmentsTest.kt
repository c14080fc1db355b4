/*
 * Robolectric tests for AttachmentsAdapter rows, ItemSpacingDecoration gaps and MediaDownloader.
 * list builds a fresh activity showing a RecyclerView with the adapter in END alignment and the
 * decoration, and it returns only once every row is laid out; taps records each listener call in
 * order, as the attachment and its target.
 */
package app.attachments

import android.app.Activity
import android.os.ParcelFileDescriptor.*
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.*
import androidx.core.view.children
import androidx.recyclerview.widget.*
import b5.FileMessage
import b5.FileMessage.FileType.*
import backend.BackendServer
import com.branelor.blytheville.R
import kb.AttachmentListener
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import support.waitFor
import java.io.File
import java.util.*

@RunWith(RobolectricTestRunner::class)
class AttachmentsTest {
    private val taps = mutableListOf<Pair<FileMessage, Int>>()

    // The second argument "u$i" is the value that resetDownloadProgress and markDownloadSuccess
    // below match rows by.
    private fun doc(i: Int) = FileMessage("$i", "u$i", "d", DOCUMENT)

    private fun list(vararg items: FileMessage) = Robolectric.buildActivity(Activity::class.java).setup().get().let { a ->
        RecyclerView(a).apply {
            layoutManager = LinearLayoutManager(a)
            adapter = AttachmentsAdapter(AttachmentsAdapter.AttachmentAlignment.END, object : AttachmentListener {
                override fun onAttachmentClicked(a: FileMessage, t: Int) { taps += a to t }
            }).also { it.submitList(items.toList()) }
            addItemDecoration(ItemSpacingDecoration())
            a.setContentView(this)
            waitFor { childCount == items.size }
        }
    }

    @Test
    fun rowsAlignmentTapsAndDownloadState() {
        val img = FileMessage("0", "x", "i", IMAGE)
        val rv = list(img, doc(1), doc(2))
        val image = rv.getChildAt(0).requireViewById<ImageView>(R.id.attachment_image)
        (image.layoutParams as ConstraintLayout.LayoutParams).run { assertEquals(PARENT_ID to UNSET, endToEnd to startToStart) }
        val buttons = (1..2).map { rv.getChildAt(it).requireViewById<DownloadButton>(R.id.b_download_attachment) }
        image.performClick(); rv.getChildAt(1).performClick(); buttons[0].performClick()
        // Targets follow AttachmentListener: 2 for the image, 0 for a document row, 1 for its
        // download button.
        assertEquals(listOf(img to 2, doc(1) to 0, doc(1) to 1), taps)
        (rv.adapter as AttachmentsAdapter).run {
            resetDownloadProgress("u1")
            // Only the "u1" row switches to Downloading; the "u2" row keeps Download.
            waitFor { buttons.map { "${it.text}" } == listOf("Downloading", "Download") }
            markDownloadSuccess("u2")
            waitFor { buttons.map { "${it.text}" } == listOf("Downloading", "Downloaded") }
        }
    }

    @Test
    fun spacingOnlyBetweenItems() {
        fun gaps(rv: RecyclerView) = rv.children.map { rv.layoutManager!!.run { getTopDecorationHeight(it) to getBottomDecorationHeight(it) } }.toList()
        // With three rows the first has no top gap and the last no bottom gap, so 12 px separate
        // each neighbouring pair.
        assertEquals(listOf(0 to 6, 6 to 6, 6 to 0), gaps(list(doc(1), doc(2), doc(3))))
        // A single row gets no spacing at all.
        assertEquals(listOf(0 to 0), gaps(list(doc(1))))
    }

    @Test
    fun downloadWritesFileElseErrors() {
        val server = BackendServer()
        // Vector is synchronized, so reads here and appends from the callbacks do not race.
        val log = Vector<String>()
        val cb = object : MediaDownloader.DownloadCallback {
            override fun onProgress() { log += "p" }
            override fun onSuccess(u: String) { log += u }
            override fun onError(m: String) { log += "e" }
        }
        val bytes = ByteArray(9000) { it.toByte() }
        val url = server.addFile("f", bytes)
        val file = File.createTempFile("dl_", null)
        // Each call opens a new read-write descriptor on the same temp file.
        val fd = { open(file, MODE_READ_WRITE) }
        MediaDownloader().run {
            download(url, fd(), cb)
            waitFor { url in log }
            assertArrayEquals(bytes, file.readBytes())
            // Only progress and success entries appear, at least four in all, with progress first.
            assertTrue(log.size > 3 && log.distinct() == listOf("p", url))
            log.clear()
            download(url + "x", fd(), cb)
            download(url, null, cb)
            // An unknown url and a null descriptor each end in one onError, with no progress or
            // success.
            waitFor { log == listOf("e", "e") }
        }
        server.shutdown()
    }
}
