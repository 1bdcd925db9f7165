/*
 * Holds four strings for one article (url, title, author, note) and carries them across Android
 * Parcels. writeToParcel writes them in the order url, title, author, note, and the CREATOR reads
 * them back in that same order into a fresh instance, so the two sequences must always change
 * together. writeToParcel and the creator's create, createFromParcel and newArray each ask
 * ChangeDispatcher first and run their own body only when the dispatch result is not handled.
 */
package app.image.cache;

import android.os.Parcel;
import android.os.Parcelable;

import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;

public class ArticleInfo implements Parcelable {
	private String url;

	private String title;

	private String author;

	private String note;

	/**
	 * Used by the CREATOR to build an empty instance that is then filled field by field through
	 * the setters.
	 */
	private ArticleInfo() {
	}

	public ArticleInfo(String url, String title, String author, String note) {
		this.url = url;
		this.title = title;
		this.author = author;
		this.note = note;
	}

	@Override
	public int describeContents() {
		// Zero tells the Parcelable machinery that no special objects such as file descriptors are
		// written.
		return 0;
	}

	public String getNote() {
		return note;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The arguments are boxed and their parameter types listed so a handler can match this
		// exact signature; Void.TYPE marks that no value is expected back.
		DispatchResult localDispatchResult = ChangeDispatcher.dispatch(
				new Object[] { dest, new Integer(flags) }, this, changeHolder,
				false, 533, new Class[] { Parcel.class, Integer.TYPE },
				Void.TYPE);
		if (!localDispatchResult.handled) {
			// The write order is the read order in create; a mismatch would put each value into
			// the wrong field on the receiving side.
			dest.writeString(getUrl());
			dest.writeString(getTitle());
			dest.writeString(getAuthor());
			dest.writeString(getNote());
		}
	}

	public static final Parcelable.Creator<ArticleInfo> CREATOR = new Parcelable.Creator() {
		public static ChangeHolder changeHolder;

		public ArticleInfo create(Parcel parcel) {
			DispatchResult localDispatchResult = ChangeDispatcher.dispatch(
					new Object[] { parcel }, this, changeHolder, false,
					534, new Class[] { Parcel.class }, ArticleInfo.class);
			// A handled dispatch supplies the finished instance, and the parcel is not read here
			// at all.
			if (localDispatchResult.handled)
				return (ArticleInfo) localDispatchResult.value;
			ArticleInfo item = new ArticleInfo();
			item.setUrl(parcel.readString());
			item.setTitle(parcel.readString());
			item.setAuthor(parcel.readString());
			item.setNote(parcel.readString());
			return item;
		}

		public ArticleInfo[] createArray(int size) {
			return new ArticleInfo[size];
		}

		// Delegates to create, so the parcel is read in exactly one place.
		public Object createFromParcel(Parcel parcel) {
			DispatchResult localDispatchResult = ChangeDispatcher.dispatch(
					new Object[] { parcel }, this, changeHolder, false, 536,
					new Class[] { Parcel.class }, Object.class);
			if (!localDispatchResult.handled)
				return create(parcel);
			return localDispatchResult.value;
		}

		// Without a handler, this returns an array of nulls of the requested length.
		public Object[] newArray(int length) {
			DispatchResult localDispatchResult = ChangeDispatcher.dispatch(
					new Object[] { new Integer(length) }, this, changeHolder,
					false, 535, new Class[] { Integer.TYPE }, Object[].class);
			if (!localDispatchResult.handled)
				return createArray(length);
			return (Object[]) localDispatchResult.value;
		}
	};

	public void setAuthor(String author) {
		this.author = author;
	}

	// Hook passed to ChangeDispatcher; when it handles a call, the method body is skipped.
	public static ChangeHolder changeHolder;
}
