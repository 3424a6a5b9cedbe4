/*
 * Touch sample built from one pointer of an Android MotionEvent. It records absolute coordinates,
 * coordinates offset by the view's on-screen location, pressure, touch-major size, the target
 * view's ID, and a phase mapped onto iOS UITouchPhase numbers. Like the other EventModel
 * subclasses it serialises to short-key JSON, a comma-separated string and a Parcel. In the Parcel
 * the two PointF fields travel through writeValue and readValue.
 */
package sg.bigo.sdk.antisdk.bio.models;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class MotionEventModel extends EventModel {

    /**
     * Supplied by the caller; it is not read from the event's pointer ID.
     */
    public int touchId;
    /**
     * Holds the value from convertToIosTouchPhase, not the raw Android action.
     */
    public int phase;

    /**
     * The view's ID as a decimal string, or an empty string when no view is given.
     */
    public String viewId;

    public PointF absolutePoint; // 绝对坐标
    public PointF relativePoint; // 相对于view的坐标

    /**
     * Pressure and touch-major length of the chosen pointer, exactly as MotionEvent reports them.
     */
    public float force, radius;

    public MotionEventModel(long timestamp, int touchId, MotionEvent event, int pointerIndex,
            View view, boolean isBackEvent) {
        this.timestamp = timestamp;
        this.touchId = touchId;
        // For a back event the absolute point is forced to (0, 0), but event is still read below
        // for the relative point, pressure, size and phase, so it must be non-null in both cases.
        if (!isBackEvent) {
            this.absolutePoint = new PointF(event.getX(pointerIndex), event.getY(pointerIndex));
        } else {
            this.absolutePoint = new PointF(0, 0);
        }
        this.viewId = getViewId(view);
        // Stays {0, 0} when view is null, so the relative point then equals the event coordinates.
        int[] ivLoc = new int[2];
        if (view != null) {
            view.getLocationOnScreen(ivLoc);
        }
        // Example: a pointer at (300, 500) and a view located at (100, 200) on screen give
        // relativePoint (200, 300).
        this.relativePoint =
            new PointF(event.getX(pointerIndex) - ivLoc[0], event.getY(pointerIndex) - ivLoc[1]);
        this.force = event.getPressure(pointerIndex);
        this.radius = event.getTouchMajor(pointerIndex);
        // getActionMasked removes the pointer-index bits, so ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP arrive as their own codes and can be matched below.
        this.phase = convertToIosTouchPhase(event.getActionMasked());
    }

    /**
     * DOWN and POINTER_DOWN map to 0, MOVE maps to 1, UP and POINTER_UP map to 3, and CANCEL maps
     * to 4, so 2 never comes from these cases. Any other action, such as HOVER_MOVE (7), is
     * returned as its raw Android value.
     */
    protected int convertToIosTouchPhase(int originalPhase) {
        switch (originalPhase) {
            case MotionEvent.ACTION_DOWN:
                return 0; // UITouchPhaseBegan
            case MotionEvent.ACTION_MOVE:
                return 1; // UITouchPhaseMoved
            case MotionEvent.ACTION_UP:
                return 3; // UITouchPhaseEnded
            case MotionEvent.ACTION_CANCEL:
                return 4; // UITouchPhaseCancelled
            case MotionEvent.ACTION_POINTER_DOWN:
                return 0;
            case MotionEvent.ACTION_POINTER_UP:
                return 3;
            default:
                return originalPhase;
        }
    }

    /**
     * Uses the numeric view ID, so a view with no ID set gives "-1".
     */
    private String getViewId(View view) {
        if (view == null) return "";
        return Integer.toString(view.getId());
    }

    @Override public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("t", timestamp);
        json.put("tid", touchId);
        json.put("p", phase);
        json.put("vid", viewId);
        // The points are flattened into the keys x, y and rx, ry; f carries pressure and r the
        // touch size.
        json.put("x", absolutePoint.x);
        json.put("y", absolutePoint.y);
        json.put("rx", relativePoint.x);
        json.put("ry", relativePoint.y);
        json.put("f", force);
        json.put("r", radius);
        return json;
    }

    @NonNull @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        // Floats are appended raw here, unlike the FloatFormatter.format used by the sensor models.
        sb.append(timestamp)
            .append(",")
            .append(touchId)
            .append(",")
            .append(phase)
            .append(",")
            .append(viewId)
            .append(",")
            .append(absolutePoint.x)
            .append(",")
            .append(absolutePoint.y)
            .append(",")
            .append(relativePoint.x)
            .append(",")
            .append(relativePoint.y)
            .append(",")
            .append(force)
            .append(",")
            .append(radius);
        // Example: timestamp 10, touch 1, phase 0, view id 5, absolute (3.0, 4.0), relative (1.0,
        // 2.0), force 0.5 and radius 8.0 give 10,1,0,5,3.0,4.0,1.0,2.0,0.5,8.0.
        return sb.toString();
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.touchId);
        dest.writeInt(this.phase);
        dest.writeString(this.viewId);
        // writeValue stores a type tag with each PointF so readValue can rebuild it; the reads
        // below must stay in the same order as these writes.
        dest.writeValue(this.absolutePoint);
        dest.writeValue(this.relativePoint);
        dest.writeFloat(this.force);
        dest.writeFloat(this.radius);
    }

    protected MotionEventModel(Parcel in) {
        super(in);
        this.touchId = in.readInt();
        this.phase = in.readInt();
        this.viewId = in.readString();
        // PointF's class loader lets readValue resolve the stored Parcelable type.
        this.absolutePoint = (PointF) in.readValue(PointF.class.getClassLoader());
        this.relativePoint = (PointF) in.readValue(PointF.class.getClassLoader());
        this.force = in.readFloat();
        this.radius = in.readFloat();
    }

    @Override public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MotionEventModel> CREATOR = new Parcelable.Creator<MotionEventModel>() {
        @Override public MotionEventModel createFromParcel(Parcel source) {
            return new MotionEventModel(source);
        }

        @Override public MotionEventModel[] newArray(int size) {
            return new MotionEventModel[size];
        }
    };
}
