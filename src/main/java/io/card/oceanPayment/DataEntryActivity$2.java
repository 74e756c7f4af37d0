/*
 * Click listener that cancels data entry: it gives the owning DataEntryActivity the result
 * CardIOActivity.RESULT_ENTRY_CANCELED and finishes it, wrapped in NBSEventTraceEngine entry and
 * exit calls for tracing.
 */
package io.card.oceanPayment;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class DataEntryActivity$2
  implements View.OnClickListener
{
  final DataEntryActivity activity;

  DataEntryActivity$2(DataEntryActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    NBSEventTraceEngine.onClickEventEnter(view, this);
    // The result is set before finish() so that the cancel code is what gets returned to the
    // calling activity.
    this.activity.setResult(CardIOActivity.RESULT_ENTRY_CANCELED);
    this.activity.finish();
    NBSEventTraceEngine.onClickEventExit();
  }
}
