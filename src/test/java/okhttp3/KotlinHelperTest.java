/*
 * Checks under Robolectric that two static helpers of HeadersExternalSyntheticApiModelOutline0
 * hand their work to the platform. createRadialGradient returns a RadialGradient built from packed
 * long colors, and classValueGet returns what a ClassValue computes, once per class.
 */
package okhttp3;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KotlinHelperTest {
    /**
     * Counts computeValue calls, so each returned number shows whether a value was computed anew.
     */
    private int computed = 0;

    @Test
    public void outlinedCallsReachThePlatform() {
        RadialGradient gradient = HeadersExternalSyntheticApiModelOutline0.createRadialGradient(0f, 0f, 1f, 10f, 10f, 5f,
                new long[]{Color.pack(Color.RED), Color.pack(Color.BLUE)}, new float[]{0f, 1f}, Shader.TileMode.CLAMP);
        assertNotNull(gradient);

        ClassValue<Integer> value = new ClassValue<Integer>() {
            @Override
            protected Integer computeValue(Class<?> type) {
                return ++computed;
            }
        };
        assertEquals(1, HeadersExternalSyntheticApiModelOutline0.classValueGet(value, String.class));
        assertEquals("computed once, then cached", 1, HeadersExternalSyntheticApiModelOutline0.classValueGet(value, String.class));
        // Integer is a class not seen before, so computeValue runs a second time and gives 2.
        assertEquals(2, HeadersExternalSyntheticApiModelOutline0.classValueGet(value, Integer.class));
    }
}
