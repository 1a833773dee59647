/*
 * Wraps two platform calls in static functions: one builds a two-circle radial gradient from
 * colors packed as longs, the other reads the value a ClassValue holds for a given class.
 */
package okhttp3

import android.graphics.RadialGradient
import android.graphics.Shader

// Outlined calls to APIs that are not available on every Android version.
object HeadersExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun createRadialGradient(
        startX: Float,
        startY: Float,
        startRadius: Float,
        endX: Float,
        endY: Float,
        endRadius: Float,
        colors: LongArray,
        stops: FloatArray,
        tileMode: Shader.TileMode
    ): RadialGradient {
        // Arguments pass through unchanged; the constructor rejects a stops array whose length
        // differs from colors.
        return RadialGradient(
            startX,
            startY,
            startRadius,
            endX,
            endY,
            endRadius,
            colors,
            stops,
            tileMode,
        )
    }

    @JvmStatic
    fun classValueGet(classValue: ClassValue<*>, type: Class<*>): Any? {
        // ClassValue computes the value for this type on the first request and returns the cached
        // result afterward.
        return classValue.get(type)
    }

}
