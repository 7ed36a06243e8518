package app.friends;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import org.json.JSONObject;

import I.Z_2;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class MultiActionRunnable implements Function0 {
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * Kind 1 overload: the callback goes into target and the JSON into payload, which is how
     * invoke casts them.
     */
    public MultiActionRunnable(Function1 callback1, JSONObject json) {
        this.kind = 1;

        this.target = callback1;
        this.payload = json;
    }

    /**
     * General overload: payload takes the source object and target takes the state. The caller
     * must pass a kind that matches the source's type, such as SharedPreferences for 2 or a
     * Context for 4 or above.
     */
    public MultiActionRunnable(Object source, Z_2 state, int kind) {
        this.kind = kind;

        this.payload = source;
        this.target = state;
    }

    @Override
    public final Object invoke() {
        Object source;
        Z_2 state;
        switch (this.kind) {
            case 0: {
                state = (Z_2)this.target;
                source = (JSONObject)this.payload;
                state.setValue(source);

                return Unit.INSTANCE;
            }
            case 1: {
                ((Function1)this.target).invoke(ApiHelper.getStringOrEmpty((JSONObject)this.payload, "group_id"));

                return Unit.INSTANCE;
            }
            case 2: {
                SharedPreferences source2 = (SharedPreferences)this.payload;
                state = (Z_2)this.target;

                // apply writes asynchronously, so the state becomes true before the preference is
                // certain to be persisted.
                source2.edit().putBoolean("welcome_v1", true).apply();

                state.setValue(true);

                return Unit.INSTANCE;
            }
            case 3: {
                c.j_2 launcher = (c.j_2)this.payload;

                // The launch is skipped whenever ProfileHelper.readFlag reports true for the
                // state.
                if (!ProfileHelper.readFlag((Z_2)this.target)) {
                    launcher.N("image/*");
                }

                return Unit.INSTANCE;
            }
            default: {
                Context context = (Context)this.payload;
                Z_2 state2 = (Z_2)this.target;
                ClipboardManager systemService = (ClipboardManager)context.getSystemService(ClipboardManager.class);

                // Without a clipboard service nothing is copied, but state2 is still set to true
                // below.
                if (systemService != null) {
                    // Reads the field only for its class-initialization side effect.
                    int marker = SignInDiagnostics.marker;
                    Object fallback = "";
                    Object value;

                    try {
                        int sdk = Build.VERSION.SDK_INT;
                        value = null;
                        byte[] signatureBytes;

                        // API 28 and later read the first APK content signer from signingInfo,
                        // while older releases read the first entry of the signatures array. A
                        // null or empty array leaves the bytes null.
                        if (sdk >= 28) {
                            SigningInfo signingInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 134217728).signingInfo;

                            if (signingInfo != null) {
                                Signature[] signatures = signingInfo.getApkContentsSigners();

                                if (signatures != null) {
                                    Signature signature = signatures.length == 0 ? null : signatures[0];
                                    signatureBytes = signature != null ? signature.toByteArray() : null;
                                } else {
                                    signatureBytes = null;
                                }
                            } else {
                                signatureBytes = null;
                            }
                        } else {
                            Signature[] signaturesArray = context.getPackageManager().getPackageInfo(context.getPackageName(), 64).signatures;

                            if (signaturesArray != null) {
                                Signature firstSignature = signaturesArray.length == 0 ? null : signaturesArray[0];
                                signatureBytes = firstSignature != null ? firstSignature.toByteArray() : null;
                            } else {
                                signatureBytes = null;
                            }
                        }

                        // One digest line per algorithm of the first signing certificate
                        if (signatureBytes != null) {
                            value = O3.n_2.P(O3.o_2.B(new String[] {
                                "SHA-1",
                                "SHA-256"
                            }), "\n", null, null, new O3.a_2(signatureBytes, 6), 30);
                        }
                        // With no signature bytes, value stays null and becomes an empty digest
                        // section.
                        if (value == null) {
                            value = "";
                        }
                    } catch (Throwable th) {
                        // On any failure, value holds whatever j3.b_2.l returns. The check below
                        // replaces a N3.k_2 instance with the empty fallback.
                        value = j3.b_2.l(th);
                    }

                    // Example: a missing signature or a caught failure leaves only the package,
                    // version and release lines in the clip.
                    String str = (String)(!(value instanceof N3.k_2) ? value : fallback);

                    // The text starts with a fixed heading, then the package name, the fixed
                    // version 1.0.0 and Build.VERSION.RELEASE, each on its own line, followed by
                    // the digest lines.
                    systemService.setPrimaryClip(ClipData.newPlainText("FriendPicker", C.a_2.r("FriendPicker Google sign-in\nPackage: ", context.getPackageName(), "\nVersion: 1.0.0\nAndroid: ", Build.VERSION.RELEASE, "\n").append(str).toString()));
                }

                int marker = SignInDiagnostics.marker;
                state2.setValue(true);

                return Unit.INSTANCE;
            }
        }
    }
}
