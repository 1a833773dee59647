package okhttp3

import android.graphics.RadialGradient
import android.graphics.Shader

// Outlined calls to APIs that are not available on every Android version.
object HeadersExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun createRadialGradient(
        start: Float,
        startFraction: Float,
        radius: Float,
        color: Float,
        colorFraction: Float,
        stops: Float,
        stops_1: LongArray,
        toLong: FloatArray,
        toFloatArray: Shader.TileMode
    ): RadialGradient {
        // Arguments are passed in order, so position, not parameter name, decides each one's role;
        // the LongArray holds packed color longs.
        return RadialGradient(
            start,
            startFraction,
            radius,
            color,
            colorFraction,
            stops,
            stops_1,
            toLong,
            toFloatArray,
        )
    }

    @JvmStatic
    fun classValueGet(classValue: ClassValue<*>, type: Class<*>): Any? {
        // ClassValue computes the value for a class on its first get and returns that same cached
        // value afterwards.
        return classValue.get(type)
    }

}
