/*
 * Records a timestamped text event tied to a view, keeping the view's integer id as a string. It
 * serializes the event three ways: to JSON under short keys, to a Parcel after the base EventModel
 * fields, and to a comma-joined string.
 */
package sg.bigo.sdk.antisdk.bio.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class TextEventModel extends EventModel
{
    /**
     * The superclass reads its own fields first, then these two in the same order writeToParcel
     * writes them; changing either order corrupts unparcelled events.
     */
    protected TextEventModel(final Parcel parcel) {
        super(parcel);
        viewId = parcel.readString();
        text = parcel.readString();
    }
    
    public String viewId;
    public String text;
    
    private String getViewId(final View view) {
        // A null view gives an empty id instead of failing, so toJSON and toString still work for
        // events without a view.
        if (view == null) {
            return "";
        }
        return Integer.toString(view.getId());
    }
    
    @Override
    public JSONObject toJSON() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        // Only timestamp, viewId and text go into the JSON; any other EventModel fields are left
        // out here.
        jsonObject.put("t", timestamp);
        jsonObject.put("ids", viewId);
        jsonObject.put("tx", text);
        return jsonObject;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(viewId);
        parcel.writeString(text);
    }
    public static final Parcelable.Creator<TextEventModel> CREATOR = new Parcelable.Creator<TextEventModel>() {
        @Override
        public TextEventModel createFromParcel(final Parcel parcel) {
            return new TextEventModel(parcel);
        }
        
        @Override
        public TextEventModel[] newArray(final int size) {
            return new TextEventModel[size];
        }
    };
    
    @NonNull
    @Override
    public String toString() {
        // For example, timestamp 1000, view id 42 and text "hi" give "1000,42,hi".
        return timestamp + "," + viewId + "," + text;
    }
    
    public TextEventModel(final long timestamp, final String text, final View view) {
        this.timestamp = timestamp;
        this.viewId = this.getViewId(view);
        this.text = text;
    }
    
}
