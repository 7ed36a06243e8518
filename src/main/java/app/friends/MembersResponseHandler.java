/*
 * Callback that takes a parsed JSON response and an error string, either of which may be null, and
 * writes them into two Compose states. What gets written depends on mode. Modes 0 and 5 and up
 * always write a list or object plus the error text. Modes 1 and 3 update only when the error is
 * null. Modes 2 and 4 write the error text and either keep the old list or replace it with the
 * loaded one. Each mode picks a different key: "user", "mine"/"friends", "people", "groups",
 * "activities" or "rsvps".
 */
package app.friends;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function2;

import java.util.List;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.collections.EmptyList;

public final class MembersResponseHandler implements Function2 {
    public final MutableState primary;
    public final MutableState secondary;
    public final int mode;

    public MembersResponseHandler(MutableState primary, MutableState secondary, int mode) {
        this.mode = mode;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // obj is cast to JSONObject and obj2 to String in every mode, so callers must pass those
        // types or null.
        switch (this.mode) {
            case 0:
                JSONObject jSONObject0 = (JSONObject)obj;
                String str0 = (String)obj2;
                JSONObject jSONObject1 = jSONObject0 == null ? null : jSONObject0.optJSONObject("user");
                this.primary.setValue(jSONObject1);
                MutableState mutableState1 = this.secondary;
                // A null error is stored as "", so the secondary state always holds a non-null
                // string after mode 0.
                if(str0 == null) {
                    str0 = "";
                }
                mutableState1.setValue(str0);
                break;
            case 1:
                JSONObject jSONObject2 = (JSONObject)obj;
                String str1 = (String)obj2;
                // On an error, mode 1 leaves both states as they were, so earlier data stays
                // visible.
                if(str1 == null) {
                    this.primary.setValue(jSONObject2 == null ? null : jSONObject2.optJSONObject("mine"));
                    MutableState mutableState3 = this.secondary;
                    List list0 = jSONObject2 == null ? EmptyList.INSTANCE : ApiHelper.getObjectList(jSONObject2, "friends");
                    mutableState3.setValue(list0);
                }
                break;
            case 2: {
                JSONObject jSONObject3 = (JSONObject)obj;
                String str2 = (String)obj2;
                MutableState mutableState4 = this.primary;
                mutableState4.setValue(str2 == null ? "" : str2);
                MutableState mutableState5 = this.secondary;
                EmptyList emptyList0 = EmptyList.INSTANCE;
                // On an error, the list is kept unless it is still null, in which case it becomes
                // the empty list. For example, a failed first load leaves an empty list and the
                // error text, not null.
                if(str2 != null) {
                    if(((List)mutableState5.getValue()) == null) {
                        mutableState5.setValue(emptyList0);
                    }
                    return Unit.INSTANCE;
                }
                // A success with a null body still yields the empty list rather than null.
                List list1 = jSONObject3 == null ? emptyList0 : ApiHelper.getObjectList(jSONObject3, "people");
                mutableState5.setValue(list1);
                return Unit.INSTANCE;
            }
            case 3: {
                JSONObject jSONObject4 = (JSONObject)obj;
                String str3 = (String)obj2;
                if(str3 == null) {
                    List list2 = jSONObject4 == null ? EmptyList.INSTANCE : ApiHelper.getObjectList(jSONObject4, "groups");
                    MutableState mutableState6 = this.primary;
                    mutableState6.setValue(list2);
                    MutableState mutableState7 = this.secondary;
                    // Drop the selection when it is no longer among the loaded groups.
                    if(((JSONObject)mutableState7.getValue()) != null) {
                        List list3 = (List)mutableState6.getValue();
                        // With a selection present, an empty or null group list clears the
                        // selection at once.
                        if(list3 == null || list3.isEmpty()) {
                            mutableState7.setValue(null);
                        }
                        else {
                            for(Object object3: list3) {
                                String str4 = ApiHelper.getStringOrEmpty(((JSONObject)object3), "id");
                                JSONObject jSONObject5 = (JSONObject)mutableState7.getValue();
                                // Ids are read with ApiHelper.getStringOrEmpty on both sides, and
                                // the selection is re-read on each pass. For example, groups
                                // "a","b" with selected id "b" return early and keep it, while a
                                // selected id "c" reaches the clear below.
                                if(str4.equals(jSONObject5 == null ? null : ApiHelper.getStringOrEmpty(jSONObject5, "id"))) {
                                    return Unit.INSTANCE;
                                }
                            }
                            // Reached only when no loaded group matched the selected id.
                            mutableState7.setValue(null);
                        }
                    }
                }
                break;
            }
            case 4: {
                JSONObject jSONObject6 = (JSONObject)obj;
                String str5 = (String)obj2;
                MutableState mutableState8 = this.primary;
                mutableState8.setValue(str5 == null ? "" : str5);
                MutableState mutableState9 = this.secondary;
                EmptyList emptyList1 = EmptyList.INSTANCE;
                if(str5 != null) {
                    if(((List)mutableState9.getValue()) == null) {
                        mutableState9.setValue(emptyList1);
                    }
                    return Unit.INSTANCE;
                }
                List list4 = jSONObject6 == null ? emptyList1 : ApiHelper.getObjectList(jSONObject6, "activities");
                mutableState9.setValue(list4);
                return Unit.INSTANCE;
            }
            default: {
                JSONObject jSONObject7 = (JSONObject)obj;
                String str6 = (String)obj2;
                // The list is written even when an error string is present. A null body gives the
                // empty list and a null error is stored as "".
                List list5 = jSONObject7 == null ? EmptyList.INSTANCE : ApiHelper.getObjectList(jSONObject7, "rsvps");
                this.primary.setValue(list5);
                MutableState mutableState10 = this.secondary;
                if(str6 == null) {
                    str6 = "";
                }
                mutableState10.setValue(str6);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
