/*
 * Pairs an int index with a string value and carries both across Android Parcels. writeToParcel
 * writes the index and then the value, and the Parcel constructor reads them back in that order,
 * so the two must change together. The CREATOR builds instances through that constructor.
 * writeToParcel, create, createFromParcel and newArray each ask ChangeDispatcher first and run
 * their own body only when the dispatch is not handled.
 */
package app.image.cache;

import android.os.Parcel;
import android.os.Parcelable;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;

public class IndexedItem implements Parcelable {
	private int index = 0;
	private String value;
	public static final int VERSION = 3;

	public IndexedItem(int index, String value) {
		this.index = index;
		this.value = value;
	}

	/**
	 * The read order, int then string, must match writeToParcel, or the value would be read from
	 * the wrong position.
	 */
	public IndexedItem(Parcel source) {
		this.index = source.readInt();
		this.value = source.readString();
	}

	// 实现Parcelable方法，用于序列化
	public int describeContents() {
		return 0;
	}

	public int getIndex() {
		return index;
	}

	public String getValue() {
		return value;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void writeToParcel(Parcel dest, int flags) {
		DispatchResult localDispatchResult = ChangeDispatcher.dispatch(
				new Object[] { dest, new Integer(flags) }, this, changeHolder,
				false, 539, new Class[] { Parcel.class, Integer.TYPE },
				Void.TYPE);
		if (!localDispatchResult.handled) {
			dest.writeInt(this.index);
			dest.writeString(this.value);
		}
	}

	public static final Parcelable.Creator<IndexedItem> CREATOR = new Parcelable.Creator() {
		public static ChangeHolder changeHolder;

		// A handled dispatch returns its value directly; otherwise the Parcel constructor does the
		// reading.
		public IndexedItem create(Parcel parcel) {
			DispatchResult localDispatchResult = ChangeDispatcher.dispatch(
					new Object[] { parcel }, this, changeHolder, false,
					540, new Class[] { Parcel.class }, IndexedItem.class);
			if (localDispatchResult.handled)
				return (IndexedItem) localDispatchResult.value;
			return new IndexedItem(parcel);
		}

		public IndexedItem[] createArray(int size) {
			return new IndexedItem[size];
		}

		// This delegates to create, so the reading happens in one place.
		public Object createFromParcel(Parcel parcel) {
			DispatchResult localDispatchResult = ChangeDispatcher.dispatch(
					new Object[] { parcel }, this, changeHolder, false, 542,
					new Class[] { Parcel.class }, Object.class);
			if (!localDispatchResult.handled)
				return create(parcel);
			return localDispatchResult.value;
		}

		// Without a handler, this returns an array of nulls of the given length.
		public Object[] newArray(int length) {
			DispatchResult localDispatchResult = ChangeDispatcher.dispatch(
					new Object[] { new Integer(length) }, this, changeHolder,
					false, 541, new Class[] { Integer.TYPE }, Object[].class);
			if (!localDispatchResult.handled)
				return createArray(length);
			return (Object[]) localDispatchResult.value;
		}
	};

	// Hook passed to ChangeDispatcher; when it handles a call, the method body is skipped.
	public static ChangeHolder changeHolder;
}
