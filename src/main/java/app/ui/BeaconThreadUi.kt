/*
 * Carries one message of a conversation for display and writes it to a Parcel by hand.
 * writeToParcel and CREATOR must handle the same fields in the same order, so adding a property
 * means changing both.
 */
package app.ui

import android.os.Parcel
import android.os.Parcelable
import com.melvinia.beacon.internal.domain.model.BeaconAttachment
import kotlinx.parcelize.parcelableCreator

internal data class BeaconThreadUi(
    val id: String,
    val body: String,
    val author: Author,
    val createdAt: String,
    val attachments: List<BeaconAttachment>,
    val customerViewed: Boolean,
    val isLastMessage: Boolean = false
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(body)
        // writeParcelable stores the class name before the data, so readParcelable can pick the
        // matching Author subtype CREATOR.
        dest.writeParcelable(author, flags)
        dest.writeString(createdAt)
        // The count comes before the records so the reader knows how many to read, for example 2
        // followed by two attachment records.
        dest.writeInt(attachments.size)
        attachments.forEach { it.writeToParcel(dest, flags) }
        // Booleans are stored as 1 or 0 and read back as true when nonzero.
        dest.writeInt(if (customerViewed) 1 else 0)
        dest.writeInt(if (isLastMessage) 1 else 0)
    }

    override fun describeContents(): Int = 0
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BeaconThreadUi> = object : Parcelable.Creator<BeaconThreadUi> {
            override fun createFromParcel(parcel: Parcel): BeaconThreadUi = BeaconThreadUi(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readParcelable<Author>(BeaconThreadUi::class.java.classLoader)!!,
                parcel.readString()!!,
                MutableList(parcel.readInt()) { parcelableCreator<BeaconAttachment>().createFromParcel(parcel) },
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )

            override fun newArray(size: Int): Array<BeaconThreadUi?> = arrayOfNulls(size)
        }
    }
}
