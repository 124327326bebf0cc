/*
 * Animates a burst by adding ImageViews directly to the activity's content root, each with its own
 * ValueAnimator, and removes each view when its animator ends. The setters must run before
 * oneShot, which reads the fields as it starts. Speed, acceleration, rotation and fade default to
 * zero, and the angle range defaults to a full circle. Each animator's value is the elapsed time
 * in ms, and every frame places the particle by motion under constant acceleration.
 */
package net.valbenia.numbergames;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.util.Random;

/**
 * A one-shot burst of copies of a drawable from a view's centre, over the activity's content.
 * Speeds are in px per ms, angles in degrees (0 points right, 90 down), the rotation speed in
 * degrees per second. Each particle is removed when its time to live is up.
 */
public class ParticleBurst {

    private final Activity activity;
    private final int maxParticles;
    private final int drawableResId;
    private final long timeToLive;
    private final Random random = new Random();

    private float minSpeed;
    private float maxSpeed;
    private int minAngle = 0;
    private int maxAngle = 360;
    private long fadeOut;
    private float rotationSpeed;
    private float acceleration;
    private int accelerationAngle;

    public ParticleBurst(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableResId = drawableResId;
        this.timeToLive = timeToLive;
    }

    public void setSpeedRange(float minSpeed, float maxSpeed) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
    }

    public void setSpeedAndAngleRange(float minSpeed, float maxSpeed, int minAngle, int maxAngle) {
        setSpeedRange(minSpeed, maxSpeed);
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
    }

    /**
     * The particles fade out over the last fadeOut ms of their life.
     */
    public void setFadeOut(long fadeOut) {
        this.fadeOut = fadeOut;
    }

    public void setRotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
    }

    public void setAcceleration(float acceleration, int angle) {
        this.acceleration = acceleration;
        this.accelerationAngle = angle;
    }

    public void oneShot(View emitter, int count) {
        final ViewGroup root = activity.findViewById(android.R.id.content);
        int[] rootLocation = new int[2];
        int[] emitterLocation = new int[2];
        root.getLocationInWindow(rootLocation);
        emitter.getLocationInWindow(emitterLocation);
        // Gives the emitter's centre in root coordinates; subtracting the two window positions
        // removes the content view's own offset within the window.
        final float centreX = emitterLocation[0] - rootLocation[0] + emitter.getWidth() / 2f;
        final float centreY = emitterLocation[1] - rootLocation[1] + emitter.getHeight() / 2f;
        // Acceleration is split into x and y once because it is the same for every particle; at
        // angle 90 all of it goes to y and pulls downward.
        final float accelerationX = (float) (acceleration * Math.cos(Math.toRadians(accelerationAngle)));
        final float accelerationY = (float) (acceleration * Math.sin(Math.toRadians(accelerationAngle)));

        // count is capped at maxParticles, and a count of 0 or less adds nothing.
        for (int i = 0; i < Math.min(count, maxParticles); i++) {
            final ImageView particle = new ImageView(activity);
            particle.setImageResource(drawableResId);
            root.addView(particle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            float speed = minSpeed + random.nextFloat() * (maxSpeed - minSpeed);
            // The angle is drawn uniformly between minAngle and maxAngle; for example, 0 to 180
            // sends particles right, down or left but never up.
            double angle = Math.toRadians(minAngle + random.nextFloat() * (maxAngle - minAngle));
            final float speedX = (float) (speed * Math.cos(angle));
            final float speedY = (float) (speed * Math.sin(angle));

            // Animating from 0 to timeToLive over timeToLive ms makes the value the elapsed time
            // in ms, which is the unit that speed and acceleration expect.
            ValueAnimator animator = ValueAnimator.ofFloat(0, timeToLive);
            animator.setDuration(timeToLive);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = (float) animation.getAnimatedValue();
                    // Half the particle's size is subtracted so that its centre, not its corner,
                    // follows the path.
                    particle.setTranslationX(centreX - particle.getWidth() / 2f + speedX * t + accelerationX * t * t / 2);
                    particle.setTranslationY(centreY - particle.getHeight() / 2f + speedY * t + accelerationY * t * t / 2);
                    // rotationSpeed is per second while t is in ms, hence the division: a speed of
                    // 360 at t = 500 gives 180 degrees.
                    particle.setRotation(rotationSpeed * t / 1000);
                    // Alpha stays 1 until the last fadeOut ms and then falls linearly: with
                    // fadeOut 300 and timeToLive 1000, t = 850 gives 150 / 300 = 0.5. The max with
                    // 1 avoids dividing by zero when no fade is set.
                    particle.setAlpha(Math.min(1f, (timeToLive - t) / Math.max(fadeOut, 1)));
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    root.removeView(particle);
                }
            });
            animator.start();
        }
    }
}
