/*
 * Resolves a charset name to a Charset through Charset.forName, with Kotlin-style null checks on
 * the argument and the result.
 */
package unnamed;

import java.nio.charset.Charset;

import kotlin.internal.InlineOnly;
import kotlin.jvm.internal.Intrinsics;

public final class Charsets {
    @InlineOnly
    public static final Charset charset(String charsetName) {
        Intrinsics.checkNotNullParameter(charsetName, "charsetName");
        // Charset.forName throws for illegal or unsupported names instead of returning null.
        Charset charset = Charset.forName(charsetName);
        Intrinsics.checkNotNullExpressionValue(charset, "forName(...)");
        return charset;
    }

}
