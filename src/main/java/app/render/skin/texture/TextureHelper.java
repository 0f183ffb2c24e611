package app.render.skin.texture;

/**
 * Made by TextureLoader beside the skybox program; the textures themselves go through GlUtils.
 */
public class TextureHelper {
}
