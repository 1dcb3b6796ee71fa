/*
 * Declares a long-to-float sampling and a tolerance-based long-to-long lookup.
 */
package app.util.values;

public interface ValueMapper {

    float sampleValue(long time);

    long sampleTime(long value, float tolerance);

}
