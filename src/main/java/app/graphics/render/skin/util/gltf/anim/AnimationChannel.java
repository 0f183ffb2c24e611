package app.graphics.render.skin.util.gltf.anim;

import app.graphics.render.skin.util.gltf.data.Accessor;

/**
 * One animated target, such as "Arm/transform", with its sampler's INPUT times and OUTPUT values.
 */
public class AnimationChannel extends Accessor.Inputs {

	public final String target;

	public AnimationChannel(String target) {
		this.target = target;
	}
}
