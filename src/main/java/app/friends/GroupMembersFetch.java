/*
 * Coroutine body that, unless skipFetch is set, requests a member record and stores the reply in
 * two Compose states. A MembersResponseHandler in mode 0 writes the response's "user" object into
 * membersState and the error text, or "", into rsvpState. The work starts a request and returns at
 * once without suspending, so the coroutine completes right after issuing the call.
 */
package app.friends;

import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import results.CoroutineUtils;
import kotlinx.coroutines.CoroutineScope;

public final class GroupMembersFetch extends SuspendLambda implements Function2 {
    public final String groupId;
    public final boolean skipFetch;
    public final String userId;
    public final MutableState membersState;
    public final MutableState rsvpState;

    public GroupMembersFetch(boolean skipFetch, String groupId, String userId, MutableState membersState, MutableState rsvpState, Continuation completion) {
        super(2, completion);
        this.skipFetch = skipFetch;
        this.groupId = groupId;
        this.userId = userId;
        this.membersState = membersState;
        this.rsvpState = rsvpState;
    }

    @Override
    public Continuation create(Object value, Continuation completion) {
        boolean flag = this.skipFetch;
        String group = this.groupId;
        String user = this.userId;
        MutableState members = this.membersState;
        MutableState rsvps = this.rsvpState;
        return new GroupMembersFetch(flag, group, user, members, rsvps, ((Continuation) completion));
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        return ((GroupMembersFetch) create(((CoroutineScope) scope), ((Continuation) continuation))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object sourcedata) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows when the resume value is a failure result, before any request is made.
        CoroutineUtils.throwOnFailure(sourcedata);
        if(!this.skipFetch) {
            // Builds the path as groups/<groupId>/members/<userId>. For groupId "g1" and userId
            // "u9" this gives "groups/g1/members/u9". A null id would be appended as the text
            // "null".
            StringBuilder members = new StringBuilder("groups/");
            members.append(this.groupId);
            members.append("/members/");
            members.append(this.userId);
            ApiHelper.request(members.toString(), null, new MembersResponseHandler(this.membersState, this.rsvpState, 0), 6);
        }
        return Unit.INSTANCE;
    }
}
