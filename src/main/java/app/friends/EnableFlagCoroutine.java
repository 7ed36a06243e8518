/*
 * Sets the shared flag state to true when run. create makes a fresh copy around the same
 * flagState. invoke builds that copy and runs invokeSuspend at once.
 */
package app.friends;

public final class EnableFlagCoroutine extends T3.i_2 implements a4.e_2 {
   public final I.Z_2 flagState;

   public EnableFlagCoroutine(I.Z_2 flagState, R3.d_2 completion) {
      super(2, completion);
      this.flagState = flagState;
   }

   @Override
   public final R3.d_2 create(Object value, R3.d_2 completion) {
      return new EnableFlagCoroutine(this.flagState, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // A new instance runs for each invoke, so no per-run state is carried over between calls.
      EnableFlagCoroutine coroutine = (EnableFlagCoroutine) create(scope, (R3.d_2) completion);
      N3.p_2 unit = N3.p_2.a;
      coroutine.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      S3.a_2 suspended = S3.a_2.COROUTINE_SUSPENDED;
      // The result is handed to j3.b_2.H before the flag is written. This method never returns the
      // suspended marker; it always finishes in one step.
      j3.b_2.H(result);
      int defaultIndex = FeedbackScreens.defaultIndex;
      Boolean enabled = Boolean.TRUE;
      this.flagState.setValue(enabled);
      return N3.p_2.a;
   }
}
