/*
 * Sends every orientation reading from OrientationEventListener, sampled at the given rate, to the
 * owning CardIOActivity's doOrientationChange method.
 */
package io.card.oceanPayment;

import android.content.Context;
import android.view.OrientationEventListener;

class CardIOActivity$1
  extends OrientationEventListener
{
  final CardIOActivity activity;

  CardIOActivity$1(CardIOActivity activity, Context context, int rate)
  {
    super(context, rate);
    this.activity = activity;
  }
  
  public void onOrientationChanged(int orientation)
  {
    this.activity.doOrientationChange(orientation);
  }
}
