/*
 * Models who wrote a message as a Parcelable sealed hierarchy: a customer with initials and an
 * optional name and image, or the Agent or Bot singletons. Each subtype writes and reads its own
 * data through its CREATOR. The objects write one placeholder int and return the same instance
 * when read, so identity checks still hold after unparcelling.
 */
package app.ui

import android.os.Parcel
import android.os.Parcelable

sealed class Author : Parcelable {
    data class Customer(val initials: String, val name: String?, val image: String?) : Author() {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(initials)
            dest.writeString(name)
            dest.writeString(image)
        }

        override fun describeContents(): Int = 0
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Customer> = object : Parcelable.Creator<Customer> {
                // Reads the strings in the order writeToParcel wrote them; a null first string
                // throws because initials is non-null.
                override fun createFromParcel(parcel: Parcel): Customer = Customer(
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()
                )
                override fun newArray(size: Int): Array<Customer?> = arrayOfNulls(size)
            }
        }
    }

    object Agent : Author() {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Placeholder that createFromParcel reads back and discards, keeping the write and the
            // read the same length.
            dest.writeInt(1)
        }
        override fun describeContents(): Int = 0
        @JvmField
        val CREATOR: Parcelable.Creator<Agent> = object : Parcelable.Creator<Agent> {
            override fun createFromParcel(parcel: Parcel): Agent {
                parcel.readInt()
                return Agent
            }
            override fun newArray(size: Int): Array<Agent?> = arrayOfNulls(size)
        }
    }

    object Bot : Author() {
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Same placeholder scheme as Agent.
            dest.writeInt(1)
        }
        override fun describeContents(): Int = 0
        @JvmField
        val CREATOR: Parcelable.Creator<Bot> = object : Parcelable.Creator<Bot> {
            override fun createFromParcel(parcel: Parcel): Bot {
                parcel.readInt()
                return Bot
            }
            override fun newArray(size: Int): Array<Bot?> = arrayOfNulls(size)
        }
    }
}
