package d.h.b;

/**
 * The app's own static helpers, which the obfuscator merged into one class.
 */
public class f_2 {
}
