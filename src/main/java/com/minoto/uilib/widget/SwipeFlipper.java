/*
 * Animates a flip between two SwipeLayout layers in two 250 ms halves. In the first half the
 * visible layer turns 30 degrees on the Y axis and is hidden. In the second half the other layer
 * is made visible and turns from 30 degrees back to 0. Whether the front layer is GONE decides the
 * direction, so repeated flip() calls alternate between the layers. The animating flag makes calls
 * during a running flip do nothing, and touch on the back layer is enabled when a flip starts and
 * disabled when its second half ends.
 */
package com.minoto.uilib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Flips between a front and a back swipe layer with a rotation animation.
 */

public class SwipeFlipper {

  private Interpolator accelerateInterpolator = new AccelerateInterpolator();
  private Interpolator decelerateInterpolator = new DecelerateInterpolator();
  private SwipeLayout frontLayer;
  private SwipeLayout backLayer;
  /**
   * Set true when a flip starts and cleared only by the second half's end listener, so a new flip
   * cannot start between the two halves.
   */
  private boolean animating = false;

  public SwipeFlipper(SwipeLayout frontLayer, SwipeLayout backLayer) {
    this.frontLayer = frontLayer;
    this.backLayer = backLayer;
    // The back layer starts edge-on at -90 degrees, and later flips only animate it between 30 and
    // 0.
    this.backLayer.setRotationY(-90.0F);
  }

  public void flip() {
    if (animating) {
      return;
    }

    backLayer.setTouchEnabled(true);
    animating = true;
    // A GONE front means the back is showing, so this branch turns the back away to 30 degrees and
    // brings the front in from -30. The else branch mirrors it with the signs reversed, so each
    // half of a flip keeps turning the same way.
    if (frontLayer.getVisibility() == View.GONE) {
      //Flip from back to front
      final View firstView = backLayer;
      final View secondView = frontLayer;
      AnimatorSet mSetRight = new AnimatorSet();
      mSetRight.playTogether(ObjectAnimator.ofFloat(firstView, "rotationY", 0.0F, 30.0F));
      mSetRight.setDuration(250L);
      mSetRight.setInterpolator(accelerateInterpolator);
      final AnimatorSet mSetLeft = new AnimatorSet();
      mSetLeft.playTogether(ObjectAnimator.ofFloat(secondView, "rotationY", -30.0F, 0.0F));
      mSetLeft.setDuration(250L);
      mSetLeft.setInterpolator(decelerateInterpolator);
      mSetLeft.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          animating = false;
          backLayer.setTouchEnabled(false);
        }
      });
      mSetRight.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          // Only after the first half ends is the incoming view made visible with a hardware layer
          // and the second half started; the outgoing view is hidden after that start call.
          backLayer.setLayerType(View.LAYER_TYPE_NONE, null);
          secondView.setVisibility(View.VISIBLE);
          frontLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
          mSetLeft.start();
          firstView.setVisibility(View.GONE);
        }
      });

      // The view that rotates in the first half gets a hardware layer, and that half's end
      // listener sets it back to none.
      backLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      mSetRight.start();

    } else {
      //Flip from front to back
      final View firstView = frontLayer;
      final View secondView = backLayer;
      AnimatorSet mSetRight = new AnimatorSet();
      mSetRight.playTogether(ObjectAnimator.ofFloat(firstView, "rotationY", 0.0F, -30.0F));
      mSetRight.setDuration(250L);
      mSetRight.setInterpolator(accelerateInterpolator);
      final AnimatorSet mSetLeft = new AnimatorSet();
      mSetLeft.playTogether(ObjectAnimator.ofFloat(secondView, "rotationY", 30.0F, 0.0F));
      mSetLeft.setDuration(250L);
      mSetLeft.setInterpolator(decelerateInterpolator);
      mSetLeft.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          animating = false;
          backLayer.setTouchEnabled(false);
        }
      });
      mSetRight.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          frontLayer.setLayerType(View.LAYER_TYPE_NONE, null);
          secondView.setVisibility(View.VISIBLE);
          backLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
          mSetLeft.start();
          firstView.setVisibility(View.GONE);
        }
      });

      this.frontLayer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
      mSetRight.start();
    }
  }
}
