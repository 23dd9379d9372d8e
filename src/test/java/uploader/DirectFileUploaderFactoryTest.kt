/*
 * Checks that the factory asks its three providers again on every get rather than reusing an
 * uploader. The scope provider reads the head of a deque, and that head is dropped between the two
 * get calls. So the second uploader must be a new object holding the other scope, while service
 * and context stay the same instances.
 */
package uploader

import androidx.lifecycle.l0_2
import com.jalrador.sdk2.inquiry.network.upload.UploadService
import iu.p0_2
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test

class DirectFileUploaderFactoryTest {
    @Test
    fun getBuildsANewUploaderFromTheProvidersCurrentValues() {
        val scopes = ArrayDeque(listOf(l0_2(), l0_2()))
        val service = object : UploadService {}
        val context = p0_2()
        val factory = DirectFileUploaderFactory.create({ scopes.first() }, { service }, { context })
        val first = factory.get()
        val firstScope = scopes.removeFirst()
        val second = factory.get()
        assertSame(firstScope, first.scope)
        assertSame(scopes.first(), second.scope)
        assertNotSame(first, second)
        assertSame(service, second.service)
        assertSame(context, second.context)
    }
}
