package unnamed;

import java.nio.charset.Charset;

public final class Charsets {
    @Mw
    public static final Charset forName2(String charsetName) {
        Px.p(charsetName, "charsetName");
        // Unknown names throw UnsupportedCharsetException; malformed names throw
        // IllegalCharsetNameException.
        Charset charset = Charset.forName(charsetName);
        Px.o(charset, "forName(...)");
        return charset;
    }

}
