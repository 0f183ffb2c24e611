/*
 * Turns touch input into runner-game actions. A downward move of more than 20 pixels between move
 * events pushes the player down and sets surface.swiped[0], which blocks further swipes until a
 * finger lifts. A press starts play, restarts after game over, jumps when the player is on the
 * ground, or schedules flying when in the air, depending on GameRenderer's state. In the Grab
 * state each move is queued onto the GL thread to place every touchable entity where the finger's
 * ray meets the ground plane.
 */
package app.render;

import android.opengl.Matrix;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import game.scene.RunnerScene;
import app.render.skin.Entity;
import app.render.skin.SkinnedModel;
import app.render.util.Vector3;

import com.calrelio.weebengine.GameSurface;

public class TouchHandler implements View.OnTouchListener{

	public final GameSurface surface;
	public final GameRenderer scene;
	/**
	 * NaN until a move event with exactly two pointers records the second finger.
	 */
	public float pointerX;
	public float pointerY;
	public float lastX;
	public float lastY;

	public TouchHandler(GameSurface surface, GameRenderer scene) {
		this.surface = surface;
		this.scene = scene;
		pointerX = Float.NaN;
		pointerY = Float.NaN;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case  MotionEvent.ACTION_UP:
				surface.swiped[0] = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// After a swipe fires, further moves are ignored until ACTION_UP or
				// ACTION_POINTER_UP clears swiped[0].
				if (surface.swiped[0]) break;
				// lastY is refreshed on each move, so this is the change since the previous event;
				// for example 100 to 125 gives 25, and 25 / 2 = 12.5 exceeds 10, so it counts as a
				// swipe.
				final float diffY = event.getY(0) - lastY;
				lastX = event.getX();
				lastY = event.getY();

				if (diffY / 2 > 10) {
					// Downward swipe: push the player down and cancel the delayed jump
					RunnerScene runner = ((RunnerScene.TapHandler) surface.onTapListener).scene;
					runner.focusObject.velocityY = -150.0;
					runner.sounds.playSound(3);
					// Cancels a fly start queued by an earlier airborne tap.
					runner.handler.removeCallbacks(runner.flyStartTask);
					surface.swiped[0] = true;
				}

				if (event.getPointerCount() == 2) {
					pointerX = event.getX(1);
					pointerY = event.getY(1);
				}
				if (scene.state == GameRenderer.GameState.Grab){
					// Maps the pointer to -1..1 device coordinates with y flipped: on a
					// 1080-pixel-wide view, x = 540 gives 0.
					final float mouseX = event.getX() / v.getWidth() * 2.0f - 1.0f;
					final float mouseY = -(event.getY() / v.getHeight() * 2.0f - 1.0f);
					surface.queueEvent(new Runnable() {
						@Override
						public void run() {
							List<Entity> objects = scene.objects;
							for (Entity item : objects) {
								if (item.touchable) {
									final float[] cameraPoint = new float[]{mouseX, mouseY, -1, 1};
									final float[] farPoint = new float[]{mouseX, mouseY, 1, 1};
									float[] nearWorld = new float[4];
									float[] farWorld = new float[4];

									Matrix.multiplyMV(nearWorld, 0, scene.inverseViewMatrix, 0, cameraPoint, 0);
									Matrix.multiplyMV(farWorld, 0, scene.inverseViewMatrix, 0, farPoint, 0);

									scene.perspectiveDivide(nearWorld);
									scene.perspectiveDivide(farWorld);

									double nearX = nearWorld[0];
									double nearY = nearWorld[1];
									double nearZ = nearWorld[2];
									double rayX = farWorld[0] - nearX;
									double rayY = farWorld[1] - nearY;
									double rayZ = farWorld[2] - nearZ;

									// Intersect the pick ray with the horizontal plane at height Config.groundHeight
									double planeY = Config.groundHeight;
									// With the plane normal (0, 1, 0) this reduces to (planeY -
									// nearY) / rayY; for nearY = 5, planeY = -1 and rayY = -12, t
									// = 0.5. A ray with rayY = 0 gives an infinite or NaN t.
									double t = ((0.0 - nearZ) * 0.0 + ((planeY - nearY) * 1.0 + (0.0 - nearX) * 0.0))
											/ (0.0 * rayZ + (rayY * 1.0 + rayX * 0.0));

									item.setPosition(nearX + rayX * t, 1.0, nearZ + rayZ * t);

									// Entries 2, 6 and 10 are the third row of the matrix's
									// rotation part; normalized, they give the offset direction,
									// which is scaled to 0.7 and raised by 0.5.
									float x = Scene.modelViewMatrix[2];
									float y = Scene.modelViewMatrix[6];
									float z = Scene.modelViewMatrix[10];
									float len = (float)Math.sqrt(x * x + y * y + z * z);
									double dirX = x / len;
									double dirY = y / len;
									double dirZ = z / len;
									Vector3 offset = item.offset;
									offset.x = dirX * 0.7f;
									offset.y = dirY * 0.7f + 0.5;
									offset.z = dirZ * 0.7f;
								}
							}
						}
					});
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_DOWN:
				// Records the starting point so the next move measures from here.
				lastX = event.getX();
				lastY = event.getY();
				if (surface.onTapListener != null) {
					RunnerScene runner = ((RunnerScene.TapHandler) surface.onTapListener).scene;
					switch (scene.state) {
						case TapToPlayScreen:
							scene.state = GameRenderer.GameState.Playing;
							break;
						case GameOver:
							// Restart the run
							for (Entity item : runner.normalObjects) {
								runner.returnToPool(RunnerScene.ObjectGroup.NormalObject, item);
							}
							for (Entity item : runner.environmentObjects) {
								runner.returnToPool(RunnerScene.ObjectGroup.Environment, item);
							}
							scene.state = GameRenderer.GameState.Playing;
							runner.policeObject.position.set(-80.0, 0.0, 0.0);
							runner.scrollSpeed = 40.0F;
							runner.maxScrollSpeed = 40.0F;
							runner.score = 0;
							runner.adjustSpeed(0.0F);
							if (runner.bestScore < runner.score) {
								runner.bestScore = runner.score;
							}
							runner.updateScoreText();
							break;
						default:
							Entity player = runner.focusObject;
							// Jumps only when exactly on the ground; otherwise a fly start is
							// scheduled 40 ms later unless already flying.
							if (player.position.y == 0.0) {
								player.velocityY = 65.0;
								runner.sounds.playSound(2);
								SkinnedModel model = runner.focusObject.model;
								synchronized (model) {
									model.textureName = "jump";
								}
							} else if (!runner.flying) {
								runner.handler.postDelayed(runner.flyStartTask, 40L);
							}
							break;
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				surface.swiped[0] = false;
				break;
				default:
					return true;
		}
		return true;
	}
}
