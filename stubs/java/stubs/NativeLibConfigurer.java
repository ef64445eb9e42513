package stubs;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric set-up for the native stand-ins (stubs/native): a class that loads a native library is taken from
 * the JVM's own class loader, not from each sandbox's, so that System.loadLibrary really loads the library from
 * target/native once per JVM (a library can be bound to one class loader only, and every Robolectric
 * configuration has its own sandbox). Registered in src/test/resources/META-INF/services.
 */
public class NativeLibConfigurer extends AndroidConfigurer {

    public NativeLibConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        builder.doNotAcquireClass("com.sohu.android.plugin.utils.JniUtils");
    }
}
