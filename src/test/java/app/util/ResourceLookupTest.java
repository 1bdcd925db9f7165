/*
 * Checks that ResourceLookup and ResourceUtil turn resource names into the ids generated in R, for
 * drawables, strings and layouts. A name that is absent, or that belongs to another resource type,
 * gives 0. getStringResource instead throws Resources.NotFoundException for a missing name.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.res.Resources;
import com.xheel.ds.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import resource.util.ResourceUtil;

/** ResourceLookup and ResourceUtil find the project's own resources by name. */
@RunWith(RobolectricTestRunner.class)
public class ResourceLookupTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void findsOwnResourcesByName() {
        int drawable = R.drawable.abc_control_background_material;
        // Makes sure the expected id is non-zero, so a lookup failing with 0 cannot match it by
        // accident.
        assertNotEquals(0, drawable);
        assertEquals(drawable, ResourceLookup.getDrawableId(context, "abc_control_background_material"));
        assertEquals(drawable, ResourceUtil.getDrawableId(context, "abc_control_background_material"));
        assertEquals(R.string.app_name, ResourceLookup.getStringId(context, "app_name"));
        assertEquals(R.string.app_name, ResourceUtil.getStringId(context, "app_name"));
        // Returns the string's value, not its id; the test app's app_name is "ds".
        assertEquals("ds", ResourceLookup.getStringResource(context, "app_name"));
    }

    @Test
    public void missingNamesGiveZero() {
        assertEquals(0, ResourceLookup.getDrawableId(context, "absent"));
        assertEquals(0, ResourceLookup.getLayoutId(context, "absent"));
        assertEquals(0, ResourceUtil.getDrawableId(context, "absent"));
        assertEquals(0, ResourceUtil.getStringId(context, "absent"));
        // a name of another type is not found either
        assertEquals(0, ResourceUtil.getLayoutId(context, "app_name"));
        // Unlike the id lookups, reading a missing string resource throws instead of returning 0
        // or an empty value.
        try {
            ResourceLookup.getStringResource(context, "absent");
            fail();
        } catch (Resources.NotFoundException expected) {
        }
    }
}
