/*
 * Saved view state that carries a string-keyed map of Bundles alongside the superclass state.
 * writeToParcel writes the super state, then the entry count, the keys array and the Bundles
 * array, in that order. The private parcel constructor, reached through CREATOR, reads them back
 * in the same order and rebuilds the map pair by pair.
 */
package app.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {
    public final SimpleArrayMap<String, Bundle> bundles;

    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        this.bundles = new SimpleArrayMap<>();
    }

    private ExtendableSavedState(Parcel in, ClassLoader loader) {
        super(in, loader);
        // The count read here sizes both arrays. readStringArray and readTypedArray fill pre-sized
        // arrays, so the lengths written by writeToParcel must equal this count.
        int size = in.readInt();
        String[] keys = new String[size];
        in.readStringArray(keys);
        Bundle[] states = new Bundle[size];
        in.readTypedArray(states, Bundle.CREATOR);
        this.bundles = new SimpleArrayMap<>(size);

        for(int i = 0; i < size; ++i) {
            this.bundles.put(keys[i], states[i]);
        }

    }

    @Override
    public String toString() {
        return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " states=" + this.bundles + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        int size = this.bundles.size();
        dest.writeInt(size);
        String[] keys = new String[size];
        Bundle[] states = new Bundle[size];

        // Keys and Bundles are copied by index, so position i in both arrays belongs to the same
        // entry. An empty map writes a count of 0 followed by two empty arrays.
        for(int i = 0; i < size; ++i) {
            keys[i] = this.bundles.keyAt(i);
            states[i] = this.bundles.valueAt(i);
        }

        dest.writeStringArray(keys);
        dest.writeTypedArray(states, 0);
    }

    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
        @Override
        public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
            return new ExtendableSavedState(in, loader);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel in) {
            // Without a class loader, the super state is read with null.
            return new ExtendableSavedState(in, null);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }
    };
}
