/*
 * Checks which id provider AdvertiseIDImplFactory.create builds, judged by its getName. The access
 * type chooses between the overseas provider and the domestic one. A cached MIIT source puts
 * MiitSDK in front for MAIN_LAND only. The manufacturer, the brand and the EMUI system property
 * pick the vendor provider. setUp clears the static cache so that a source set in one test does
 * not carry into the next.
 */
package com.wellevia.framework.base.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.wellevia.framework.base.TestSupport;
import com.wellevia.framework.base.ad.adid.OverseaAdIdProvider;
import com.wellevia.framework.base.device.OAIDSourceType;
import com.wellevia.framework.base.utils.CacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class AdvertiseIDImplFactoryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.clearIdMemoryCache();
    }

    private String name(BaseframeworkAccessType type) {
        return AdvertiseIDImplFactory.create(app, type).getName();
    }

    @Test
    public void providerFollowsAccessType() {
        assertTrue(AdvertiseIDImplFactory.create(app, BaseframeworkAccessType.OVERSEA) instanceof OverseaAdIdProvider);
        // No cached source, no config asset and no MSA library: the manufacturer provider.
        assertEquals("MiitService", name(BaseframeworkAccessType.MAIN_LAND));
        // With MIIT cached, MAIN_LAND gets the chained name MiitSDK>MiitService, while APP ignores
        // the cached source.
        CacheUtils.setOAIDSource(OAIDSourceType.MIIT);
        assertEquals("MiitSDK>MiitService", name(BaseframeworkAccessType.MAIN_LAND));
        assertEquals("MiitService", name(BaseframeworkAccessType.APP));
        // A null access type throws IllegalStateException; it is not mapped to a default.
        try {
            AdvertiseIDImplFactory.create(app, null);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void providerFollowsManufacturer() {
        ShadowBuild.setManufacturer("HUAWEI");
        assertEquals("Huawei", name(BaseframeworkAccessType.APP));
        ShadowBuild.setManufacturer("HONOR");
        assertEquals("Honor", name(BaseframeworkAccessType.APP));
        // The manufacturer is still HONOR, so brand Redmi taking over to Xiaomi shows that the
        // brand outranks the manufacturer.
        ShadowBuild.setBrand("Redmi");
        assertEquals("Xiaomi", name(BaseframeworkAccessType.APP));
        ShadowBuild.setBrand("google");
        // Once the brand names no vendor, manufacturer OnePlus maps to the Oppo provider.
        ShadowBuild.setManufacturer("OnePlus");
        assertEquals("Oppo", name(BaseframeworkAccessType.APP));
        // The EMUI property alone selects Huawei, even with manufacturer OnePlus.
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_14.0.0");
        assertEquals("Huawei", name(BaseframeworkAccessType.APP));
    }
}
