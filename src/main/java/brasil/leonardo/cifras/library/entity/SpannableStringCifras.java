/*
 * Marks a SpannableString as Parcelable, but writeToParcel writes nothing and the Parcel
 * constructor starts from an empty string. An instance read back from a parcel is therefore empty
 * text with no spans, whatever it held when written.
 */
package brasil.leonardo.cifras.library.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;

public class SpannableStringCifras extends SpannableString implements Parcelable {

	public SpannableStringCifras(CharSequence source) {
		super(source);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	public SpannableStringCifras(Parcel in) {
		super("");
	}

	public static final Parcelable.Creator<SpannableStringCifras> CREATOR = new Parcelable.Creator<SpannableStringCifras>() {
		public SpannableStringCifras createFromParcel(Parcel in) {
			return new SpannableStringCifras(in);
		}

		public SpannableStringCifras[] newArray(int size) {
			return new SpannableStringCifras[size];
		}
	};

}
