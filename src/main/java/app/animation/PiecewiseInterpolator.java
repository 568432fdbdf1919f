/*
 * Maps animation progress onto a curve given by evenly spaced samples that a subclass supplies,
 * interpolating linearly between the two samples around the input; inputs at or beyond 0 and 1
 * return exactly 0 and 1.
 */
package app.animation;

import android.view.animation.Interpolator;

abstract class PiecewiseInterpolator implements Interpolator {
   private final float[] values;
   private final float step;

   protected PiecewiseInterpolator(float[] values) {
      this.values = values;
      this.step = 1.0F / (float)(values.length - 1);
   }

   public float getInterpolation(float input) {
      if (input >= 1.0F) {
         input = 1.0F;
      } else if (input <= 0.0F) {
         input = 0.0F;
      } else {
         float[] points = this.values;
         int index = Math.min((int)((float)(points.length - 1) * input), points.length - 2);
         float step = this.step;
         float[] samples = this.values;
         // With five samples step is 0.25, so input 0.6 gives index 2 and lies 0.4 of the way from
         // samples[2] to samples[3]; the min keeps index + 1 in range, and the array needs at
         // least two samples.
         input = samples[index] + (input - step * (float)index) / step * (samples[index + 1] - samples[index]);
      }

      return input;
   }
}
