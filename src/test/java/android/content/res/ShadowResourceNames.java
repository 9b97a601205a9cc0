package android.content.res;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test-only shadow for a Robolectric 4.18.1 gap: Android's resource-name parser (libandroidfw
 * ExtractResourceName) skips a leading '@', so getIdentifier("@drawable/x", ..) finds x on a device;
 * Robolectric's port of it does not. Registered for every run in robolectric.properties.
 */
@Implements(Resources.class)
public class ShadowResourceNames extends ShadowResources {
    @RealObject
    private Resources mResources;

    @Implementation
    protected int getIdentifier(String name, String defType, String defPackage) {
        String plain = name != null && name.startsWith("@") ? name.substring(1) : name;
        return reflector(ResourcesDirect.class, mResources).getIdentifier(plain, defType, defPackage);
    }

    @ForType(Resources.class)
    interface ResourcesDirect {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);
    }
}
