/*
 * Either draws a result view or handles an API completion, chosen by kind.
 */
package app.friends;

import org.json.JSONObject;
import app.share.ShareActions;

public final class ResultHandler implements a4.e_2 {
   public final int kind;
   public final a4.a_2 onDone;
   public final a4.c_2 onResult;

   /**
    * This constructor always sets kind 0, so its third argument does not affect behaviour.
    */
   public ResultHandler(a4.a_2 onDone, a4.c_2 onResult, int changed) {
      super();
      this.kind = 0;
      this.onDone = onDone;
      this.onResult = onResult;
   }

   public ResultHandler(a4.c_2 onResult, a4.a_2 onDone, int kind) {
      super();
      this.kind = kind;
      this.onResult = onResult;
      this.onDone = onDone;
   }

   @Override
   public final Object invoke(Object value, Object extra) {
      switch (this.kind) {
         case 0: {
            I.o_2 composer = (I.o_2) value;
            int flags = I.b_2.x(7);
            ShareActions.ResultContent(this.onDone, this.onResult, composer, flags);
            break;
         }
         // Kind 1 and every other nonzero kind behave the same: the error, if any, goes to
         // onResult. onDone then runs on every completion, including failed ones. The response
         // itself is not read.
         case 1: {
            JSONObject response = (JSONObject) value;
            String error = (String) extra;
            if (error != null) {
               this.onResult.invoke(error);
            }

            this.onDone.invoke();
            break;
         }
         default: {
            JSONObject response = (JSONObject) value;
            String error = (String) extra;
            if (error != null) {
               this.onResult.invoke(error);
            }

            this.onDone.invoke();
            break;
         }
      }
      return N3.p_2.a;
   }
}
