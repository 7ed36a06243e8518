/*
 * Content lambda that derives an enabled flag and a remembered ReportSubmitter, then passes both
 * with EmptyContent.content to F.D2_2.m. Enabled requires i4.e_2.X to return false for the reason
 * and submitting to be false. The composer rebuilds the submitter only on first use or when the
 * report, send callback, context or dismiss callback compare as changed.
 */
package app.friends;

import android.content.Context;

import I.Z_2;
import I.o_2;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ShareDialogContent implements Function2 {
    public final ReportTarget report;
    public final Function1 onSend;
    public final Context context;
    public final Function0 onDismiss;
    public final Z_2 reason;
    public final Z_2 submitting;
    public final Z_2 visible;
    public final Z_2 loading;
    public final Z_2 errorState;

    public ShareDialogContent(Z_2 reason, Z_2 submitting, Z_2 visible, Z_2 loading, Z_2 errorState, Function0 onDismiss, Function1 onSend, Context context, ReportTarget reportTarget) {
        this.report = reportTarget;
        this.onSend = onSend;
        this.context = context;
        this.onDismiss = onDismiss;
        this.reason = reason;
        this.submitting = submitting;
        this.visible = visible;
        this.loading = loading;
        this.errorState = errorState;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        o_2 composer = (o_2) composerArg;
        // Example: a changed value of 6 (binary 110) has low bits equal to 2, so the body is
        // skipped whenever composer.B() also returns true.
        if ((((Number) changedArg).intValue() & 3) == 2 && composer.B()) {
            composer.R();
            return Unit.INSTANCE;
        }
        // Example: reason "spam" with submitting false gives true, and any in-flight submission
        // forces false.
        boolean enabled = !i4.e_2.X((String) this.reason.getValue()) && !((Boolean) this.submitting.getValue()).booleanValue();
        composer.X(-1224400529);
        // The non-short-circuit | makes all four comparisons run on every pass. The state holders
        // are not compared, so the remembered submitter keeps the holders it was built with.
        boolean changed = composer.g(this.report) | composer.g(this.onSend) | composer.i(this.context) | composer.g(this.onDismiss);
        Object rememberedValue = composer.L();
        if (changed || rememberedValue == I.k_2.a) {
            rememberedValue = new ReportSubmitter(this.submitting, this.reason, this.visible, this.loading, this.errorState, this.onDismiss, this.onSend, this.context, this.report);
            composer.g0(rememberedValue);
        }
        Function0 onClick = (Function0) rememberedValue;
        composer.p(false);
        F.D2_2.m(onClick, null, enabled, null, null, null, EmptyContent.content, composer, 805306368, 506);
        return Unit.INSTANCE;
    }
}
