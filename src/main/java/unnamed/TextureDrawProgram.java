package unnamed;

/**
 * Program of PassThrough2DVS and TextureDrawFS. Its sampler keeps the default texture unit 0.
 */
public class TextureDrawProgram extends GlProgram {

    public TextureDrawProgram(int programId) {
        super(programId);
    }
}
