/*
 * Creates DirectFileUploader instances for Dagger dependency injection. The constructor stores
 * three Provider fields once. Each get() call takes one value from every provider and passes them,
 * in order, to the DirectFileUploader constructor through newInstance.
 */
package uploader;

import androidx.lifecycle.l0_2;

import com.jalrador.sdk2.inquiry.network.upload.UploadService;
import com.jalrador.sdk2.inquiry.selfie.directFileUploader.DirectFileUploader;

import dagger.internal.Factory;
import dagger.internal.Provider;

import iu.p0_2;

public final class DirectFileUploaderFactory implements Factory<DirectFileUploader> {
    public final Provider<l0_2> scopeProvider;

    public final Provider<UploadService> serviceProvider;

    public final Provider<p0_2> contextProvider;

    public DirectFileUploaderFactory(Provider<l0_2> scopeProvider,
            Provider<UploadService> serviceProvider, Provider<p0_2> contextProvider) {
        this.scopeProvider = scopeProvider;
        this.serviceProvider = serviceProvider;
        this.contextProvider = contextProvider;
    }

    public static DirectFileUploaderFactory create(Provider<l0_2> scopeProvider,
            Provider<UploadService> serviceProvider, Provider<p0_2> contextProvider) {
        return new DirectFileUploaderFactory(scopeProvider, serviceProvider, contextProvider);
    }

    /**
     * Builds the uploader directly from values already in hand, without going through any
     * provider.
     */
    public static DirectFileUploader newInstance(l0_2 scope, UploadService service,
            p0_2 context) {
        return new DirectFileUploader(scope, service, context);
    }

    @Override
    public DirectFileUploader get() {
        // The providers are queried on every call, in scope, service, context order, so each get()
        // returns a new DirectFileUploader. Whether those calls share the same argument objects
        // depends on the providers.
        return newInstance(scopeProvider.get(), serviceProvider.get(),
                contextProvider.get());
    }
}
