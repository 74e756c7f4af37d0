/*
 * Click listener for DataEntryActivity that calls its completed method. Calls to
 * NBSEventTraceEngine on entry and exit wrap that call, so the click is recorded as one traced
 * event.
 */
package io.card.oceanPayment;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class DataEntryActivity$1
  implements View.OnClickListener
{
  final DataEntryActivity activity;

  DataEntryActivity$1(DataEntryActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    NBSEventTraceEngine.onClickEventEnter(view, this);
    this.activity.completed();
    NBSEventTraceEngine.onClickEventExit();
  }
}
