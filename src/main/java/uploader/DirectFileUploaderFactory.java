package uploader;

import androidx.lifecycle.l0_2;

import com.jalrador.sdk2.inquiry.network.upload.UploadService;
import com.jalrador.sdk2.inquiry.selfie.directFileUploader.DirectFileUploader;

import dt.d_2;
import dt.i_2;

import iu.p0_2;

public final class DirectFileUploaderFactory implements d_2<DirectFileUploader> {
    public final i_2<l0_2> scopeProvider;

    public final i_2<UploadService> serviceProvider;

    public final i_2<p0_2> contextProvider;

    /**
     * Only stores the providers; none is queried until get() runs.
     */
    public DirectFileUploaderFactory(i_2<l0_2> scopeProvider,
            i_2<UploadService> serviceProvider, i_2<p0_2> contextProvider) {
        this.scopeProvider = scopeProvider;
        this.serviceProvider = serviceProvider;
        this.contextProvider = contextProvider;
    }

    public static DirectFileUploaderFactory create(i_2<l0_2> scopeProvider,
            i_2<UploadService> serviceProvider, i_2<p0_2> contextProvider) {
        return new DirectFileUploaderFactory(scopeProvider, serviceProvider, contextProvider);
    }

    /**
     * Arguments pass positionally to the DirectFileUploader constructor in the order scope,
     * service, context.
     */
    public static DirectFileUploader newInstance(l0_2 scope, UploadService service,
            p0_2 context) {
        return new DirectFileUploader(scope, service, context);
    }

    @Override
    public DirectFileUploader get() {
        // Each call queries all three providers again and builds a new DirectFileUploader, so this
        // factory caches nothing.
        return newInstance(scopeProvider.get(), serviceProvider.get(),
                contextProvider.get());
    }
}
