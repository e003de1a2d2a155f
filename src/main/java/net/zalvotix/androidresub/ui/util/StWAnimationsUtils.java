/*
 * Builds and immediately starts view animations for callers that supply the views, sizes and
 * listeners. These are a particle explosion spawned into a container, a token burst handed to the
 * slots activity, a shake for locked game icons and a press bounce for buttons. It also maps a
 * popup model's easing type to an Android interpolator.
 */
package net.zalvotix.androidresub.ui.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.model.initialize.PopupAnimation;
import net.zalvotix.androidresub.ui.DailyBonusActivity;
import net.zalvotix.androidresub.ui.SlotsActivity;

public class StWAnimationsUtils {

	public static void animateExplosion(final DailyBonusActivity.ExplosionType explosionType, final FrameLayout background,
			final Animator.AnimatorListener listener, int explosionRadius) {

		// Returns with nothing added and the listener never called when there is no container.
		if (background == null) {
			return;
		}

		AnimatorSet particleAnimatorSet = new AnimatorSet();

		// Particles are 116 px squares in raw pixels, not dp.
		int numParticles = 40;
		int particleSize = 116;

		List<Animator> animations = new ArrayList<>(numParticles);

		FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(particleSize, particleSize);

		// One LayoutParams object is shared by all particles and puts each top-left corner halfway
		// across and a third of the way down. The container must already be laid out, since its
		// width and height read 0 before layout.
		layoutParams2.setMargins(background.getWidth() / 2, background.getHeight() / 3, 0, 0);

		// add animations to each explosion particle
		for (int x = 0; x < numParticles; x++) {

			ImageView eParticle = new ImageView(background.getContext());

			// A type not matched below leaves the particle without an image.
			if (explosionType.equals(DailyBonusActivity.ExplosionType.SPARKLE)) {
				eParticle.setImageResource(R.drawable.animate_icon_sparkle);

			} else if (explosionType.equals(DailyBonusActivity.ExplosionType.TOKENS)) {
				eParticle.setImageResource(R.drawable.small_token);

			} else if (explosionType.equals(DailyBonusActivity.ExplosionType.ENTRIES)) {
				eParticle.setImageResource(R.drawable.animate_icon_ticket);

			} else if (explosionType.equals(DailyBonusActivity.ExplosionType.SCRATCH)) {
				eParticle.setImageResource(R.drawable.hud_icon_fly_scratcher_silver);

			} else if (explosionType.equals(DailyBonusActivity.ExplosionType.FREE_SPINS)){
				eParticle.setImageResource(R.drawable.free_spins_icon);
			}

			eParticle.setLayoutParams(layoutParams2);
			eParticle.setAlpha(0f);

			background.addView(eParticle);

			// pick a random angle and get x and y velocities
			double angle = Math.random() * Math.PI * 2;

			// Offsets lie on a circle of explosionRadius pixels: with radius 300 and angle π/2, x
			// is 300 and y about 0, so the particle flies straight right.
			float xVelocity = explosionRadius * ((float) Math.sin(angle));
			float yVelocity = explosionRadius * ((float) Math.cos(angle));

			AnimatorSet particleSet = new AnimatorSet();

			// Each particle grows from 0.1 to 2 times its size. It fades in over the first half,
			// stays opaque, and moves from its origin to its offset.
			ObjectAnimator particleAnimator = ObjectAnimator.ofFloat(eParticle, "scaleX", 0.1f, 2.0f);

			ObjectAnimator particleAnimator2 = ObjectAnimator.ofFloat(eParticle, "scaleY", 0.1f, 2.0f);

			ObjectAnimator particleAnimator3 = ObjectAnimator.ofFloat(eParticle, "translationX", xVelocity);

			ObjectAnimator particleAnimator4 = ObjectAnimator.ofFloat(eParticle, "alpha", 0.0f, 1.0f, 1.0f);

			ObjectAnimator particleAnimator5 = ObjectAnimator.ofFloat(eParticle, "translationY", yVelocity);

			// A random delay of up to 2000 ms plus the 1000 ms run lets the whole burst last up to
			// about 3 seconds.
			particleSet.setStartDelay((long) (Math.random() * 2000));
			particleSet.setDuration(1000);

			particleSet.playTogether(particleAnimator, particleAnimator2, particleAnimator3, particleAnimator5, particleAnimator4);

			animations.add(particleSet);

		}

		particleAnimatorSet.playTogether(animations);
		// playTogether has already taken every animator, so clearing the local list leaves the set
		// intact.
		animations.clear();
		particleAnimatorSet.start();
		// The listener sits on the outer set, so its end callback fires once, after the last
		// particle.
		particleAnimatorSet.addListener(listener);

	}

	public static void animateRewards(final SlotsActivity activity, final FrameLayout tokens_fl) {

		int numTokens = 5;
		int tokenSize = 48;

		Drawable drawable = activity.getResources().getDrawable(R.drawable.animate_token);

		// The integer casts truncate; a 48 by 48 px drawable gives start_x (410 − 24) + 614 = 1000
		// and start_y (171 − 32) + 614 = 753.
		int start_x = (int) (410.0f - drawable.getIntrinsicWidth() / 2.0f) + (int) (614);
		int start_y = (int) (171.0f - drawable.getIntrinsicHeight() / 1.5f) + (int) (614);

		int explosionRadius = 368;

		activity.animateObjects(tokens_fl, numTokens, start_x, start_y, explosionRadius, tokenSize, R.drawable.animate_token, 0.8f, 0.1f);
	}
	
	public static void startGameLockAnimation(View anchor)
	{
		// The pivot comes from the lobby icon dimension resources in pixels, not the anchor's
		// measured size, so the shake centers on views of exactly that size.
		int width = (int) anchor.getResources().getDimension(R.dimen.lobby_game_icon_width);
		int height = (int) anchor.getResources().getDimension(R.dimen.lobby_game_icon_height);
		
		RotateAnimation rotate = new RotateAnimation(-7, 7,
				width / 2,
				height / 2);
		// Twenty reversing repeats give 21 swings of 50 ms between −7 and +7 degrees, about 1050
		// ms of shaking.
		rotate.setRepeatCount((int) (10 * 2));
		rotate.setRepeatMode(Animation.REVERSE);
		rotate.setDuration(50);
		rotate.setInterpolator(new LinearInterpolator());
		anchor.startAnimation(rotate);
	}
	
	public static void animateButtonClick(View anchor, Animator.AnimatorListener listener)
	{		
		// Both axes squash to 90 %, overshoot to 110 % and settle at full size over the platform's
		// medium animation time.
		PropertyValuesHolder scaleXPVH = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0.9f, 1.1f, 1.0f);
		PropertyValuesHolder scaleYPVH = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 0.9f, 1.1f, 1.0f);
		
	    ObjectAnimator scaleXYAnim = ObjectAnimator.ofPropertyValuesHolder(anchor, scaleXPVH, scaleYPVH);
	    scaleXYAnim.setDuration(anchor.getResources().getInteger(android.R.integer.config_mediumAnimTime));
	    
	    if (listener != null){
	    	scaleXYAnim.addListener(listener);
	    }
	    
		scaleXYAnim.start();
	}
	
	public static void setInterpolator(final Animation floatUp, final PopupAnimation model){
		
		// An easing type not listed here, including null, leaves floatUp's current interpolator
		// unchanged.
		if (model.getEasingType() == PopupAnimation.EasingType.BOUNCE)
			floatUp.setInterpolator(new BounceInterpolator());
		else if (model.getEasingType() == PopupAnimation.EasingType.ACCELERATE_DECELERATE)
			floatUp.setInterpolator(new AccelerateDecelerateInterpolator());
		else if (model.getEasingType() == PopupAnimation.EasingType.ACCELERATE)
			floatUp.setInterpolator(new AccelerateInterpolator());
		else if (model.getEasingType() == PopupAnimation.EasingType.DECELERATE)
			floatUp.setInterpolator(new DecelerateInterpolator());
		else if (model.getEasingType() == PopupAnimation.EasingType.OVERSHOOT)
			floatUp.setInterpolator(new OvershootInterpolator());
	}
}
