package com.melvinia.beacon.internal.presentation.ui.conversation

import android.os.Parcel
import android.os.Parcelable
import app.ui.BeaconThreadUi

/**
 * No subtype tag is written, so the reader must already know which CREATOR to use.
 */
internal sealed class ConversationAdapterItem : Parcelable {

    data class ShowMore(val hiddenItems: List<Thread>) : ConversationAdapterItem() {

        // Written as the item count followed by each item's own parcel data
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // An empty list writes just 0 and reads back as an empty ShowMore.
            parcel.writeInt(hiddenItems.size)
            hiddenItems.forEach { it.writeToParcel(parcel, flags) }
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ShowMore> {
                override fun createFromParcel(parcel: Parcel): ShowMore {
                    // Reads must mirror writeToParcel exactly. For example, 2 hidden threads are
                    // read as the int 2 followed by two BeaconThreadUi blocks.
                    val size = parcel.readInt()
                    val hiddenItems = ArrayList<Thread>(size)
                    repeat(size) {
                        hiddenItems.add(Thread.CREATOR.createFromParcel(parcel))
                    }
                    return ShowMore(hiddenItems)
                }

                override fun newArray(size: Int): Array<ShowMore?> =
                    arrayOfNulls(size)
            }
        }
    }

    data class Thread(val item: BeaconThreadUi) : ConversationAdapterItem() {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Only the BeaconThreadUi is written, so the parcel layout of a Thread is the same as
            // a BeaconThreadUi's.
            item.writeToParcel(parcel, flags)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Thread> {
                override fun createFromParcel(parcel: Parcel): Thread {
                    return Thread(BeaconThreadUi.CREATOR.createFromParcel(parcel))
                }

                override fun newArray(size: Int): Array<Thread?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
