/**
 * 16.16 fixed-point helpers: 65536 is 1.0.
 */
public final class FixedMath
{
    /** The fractional part, 0..65535. */
    public static int fraction(int v)
    {
        return v & 0xFFFF;
    }

    public static int multiply(int a, int b)
    {
        // The long product prevents overflow: 2.0 × 3.0 is 131072 × 196608 >> 16 = 393216 (6.0).
        return (int) (((long) a * b) >> 16);
    }

    public static int div(int a, int b)
    {
        // b = 0 throws ArithmeticException.
        return (int) (((long) a << 16) / b);
    }

    /** The whole part, still in 16.16 (not shifted down). */
    public static int floor(int v)
    {
        // For negatives this rounds toward minus infinity: -1.5 (0xFFFE8000) gives -2.0
        // (0xFFFE0000).
        return v & 0xFFFF0000;
    }
}
