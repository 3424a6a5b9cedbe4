/*
 * Immutable (type, subType) key that decides which registered callbacks receive a push event. A
 * subType of -1 covers every subType of its type, and -1 in both fields covers every event.
 * Equality compares both fields, and the hash comes from the "type_subType" text, so equal keys
 * also hash alike in sets.
 */
package sg.bigo.sdk.push.callback;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.Set;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class CallbackKey {
    /**
     * Holds the same fields as new CallbackKey(-1), so either instance satisfies the wildcard
     * lookup in matches.
     */
    public static final CallbackKey ALL_KEY = new CallbackKey();
    public static final CallbackKey ZERO_KEY = new CallbackKey(0);
    public static final CallbackKey ONE_KEY = new CallbackKey(1);
    private final int type;
    private final int subType;

    private CallbackKey() {
        type = -1;
        subType = -1;
    }

    /**
     * The event's type and subType are the key's type and subType. Checks a type-only
     * key, then an exact key, then ALL_KEY.
     */
    public static boolean matches(@NonNull Set<CallbackKey> allKeys, PushEvent message) {
        // The probe keys are built fresh, so the lookup relies on equals and hashCode rather than
        // identity. An event of type 3, subType 5 matches a set holding (3,-1), (3,5) or (-1,-1).
        if (allKeys.contains(new CallbackKey(message.getType()))) {
            return true;
        }
        if (allKeys.contains(new CallbackKey(message.getType(), message.getSubType()))) {
            return true;
        }
        if (allKeys.contains(ALL_KEY)) {
            return true;
        }
        return false;
    }

    public CallbackKey(int type) {
        this.type = type;
        subType = -1;
    }

    public CallbackKey(int type, int subType) {
        this.type = type;
        this.subType = subType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CallbackKey)) {
            return false;
        }
        CallbackKey feedback = (CallbackKey) o;
        return type == feedback.type && subType == feedback.subType;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return type + "_" + subType;
    }

    /**
     * Key (3,5) yields a new (3,-1); a key that is already type-only comes back unchanged.
     */
    public CallbackKey withoutSubType() {
        if (subType == -1) {
            return this;
        }
        return new CallbackKey(type);
    }

    public boolean isTypeOnly() {
        return subType == -1;
    }

    public boolean isAll() {
        return type == -1 && subType == -1;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }
}
