/*
 * Wraps a LinkedList of Parcelable elements so the whole list can travel through an Android
 * Parcel. writeToParcel writes the size followed by each element. The Parcel constructor, reached
 * through CREATOR, reads back that count and then the elements in the same order, so both sides
 * must stay in step.
 */
package sg.bigo.sdk.antisdk.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;

public class ParcelableLinkedList<E extends Parcelable> implements Parcelable {
    public static final Creator<ParcelableLinkedList<?>> CREATOR = new Creator<ParcelableLinkedList<?>>() {
        @Override
        public ParcelableLinkedList<?> createFromParcel(Parcel in) {
            return new ParcelableLinkedList<>(in);
        }

        @Override
        public ParcelableLinkedList<?>[] newArray(int size) {
            return new ParcelableLinkedList<?>[size];
        }
    };

    private final LinkedList<E> linkedList;

    /**
     * Keeps the given list itself, so later changes to it show up in what is written.
     */
    public ParcelableLinkedList(LinkedList<E> linkedList) {
        this.linkedList = linkedList;
    }

    public ParcelableLinkedList(Parcel in) {
        int size = in.readInt();
        linkedList = new LinkedList<>();
        for (int i = 0; i < size; i++) {
            // Elements are loaded with this class's class loader.
            E element = in.readParcelable(ParcelableLinkedList.class.getClassLoader());
            linkedList.add(element);
        }
    }

    public LinkedList<E> getLinkedList() {
        return linkedList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count goes first so the reading constructor knows how many elements follow; an empty
        // list writes just 0.
        dest.writeInt(linkedList.size());
        for (E element : linkedList) {
            dest.writeParcelable(element, flags);
        }
    }
}
