package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import ru.ixtelor.dubsteponline.NoiseApp;

/**
 * Reads GLSL sources from the app's assets, file shaders/NAME.glsl.
 */
public class ShaderLoader {

    /**
     * Parameter i replaces every $i in the source, written as a Java float literal such as
     * 1080.0 or 9.259259E-4, both valid GLSL. A source names only the parameters it uses.
     * Higher indices are replaced first, so $1 never eats the start of a $10.
     */
    public static String load(String name, float... params) {
        String source;
        try (InputStream input = NoiseApp.instance.getAssets().open("shaders/" + name + ".glsl")) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = input.read(chunk)) != -1) {
                output.write(chunk, 0, read);
            }
            source = new String(output.toByteArray(), StandardCharsets.UTF_8);
        }
        catch (IOException e) {
            throw new RuntimeException("Unable to read shader " + name, e);
        }

        for (int i = params.length - 1; i >= 0; i--) {
            source = source.replace("$" + i, Float.toString(params[i]));
        }
        return source;
    }
}
