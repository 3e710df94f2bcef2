/*
 * Holds a driver's id, contact details, status and trade-password flag, plus an optional activity
 * carrying ranking data, and makes all of it Parcelable. Each of the three classes writes and
 * reads its own fields in matching order. The outer class nests ActivityEntity, which nests
 * ContentEntity, through writeParcelable and readParcelable, so the whole tree is restored as one
 * object. Changing the field order on one side without the other corrupts every field that
 * follows.
 */
package com.quasalix.driver.model

import android.os.Parcel
import android.os.Parcelable

class DriverRsultEntity() : Parcelable {
    var id = 0

    var name: String? = null

    var phone: String? = null

    var registerCW: String? = null

    var icon: String? = null

    var status = 0

    var tradePasswordSetup = false

    var activity: ActivityEntity? = null


    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        name = parcel.readString()
        phone = parcel.readString()
        registerCW = parcel.readString()
        icon = parcel.readString()
        status = parcel.readInt()
        tradePasswordSetup = parcel.readByte() != 0.toByte()
        // readParcelable uses ActivityEntity's class loader to find its CREATOR; an activity
        // written as null reads back as null.
        activity = parcel.readParcelable(ActivityEntity::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeString(registerCW)
        parcel.writeString(icon)
        parcel.writeInt(status)
        parcel.writeByte(if (tradePasswordSetup) 1 else 0)
        // The same flags are passed down, so nested objects are written in the same context as
        // their parent.
        parcel.writeParcelable(activity, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DriverRsultEntity> {
        override fun createFromParcel(parcel: Parcel): DriverRsultEntity {
            return DriverRsultEntity(parcel)
        }

        override fun newArray(size: Int): Array<DriverRsultEntity?> {
            return arrayOfNulls(size)
        }
    }


    /**
     * Pairs a display flag with optional ranking content, and is parcelled as a nested object of
     * the outer result.
     */
    class ActivityEntity() : Parcelable {

        var content: ContentEntity? = null

        var isShow = false

        constructor(parcel: Parcel) : this() {
            // Reads isShow before content, mirroring the order in writeToParcel below.
            isShow = parcel.readByte() != 0.toByte()
            content = parcel.readParcelable(ContentEntity::class.java.classLoader)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeByte(if (isShow) 1 else 0)
            parcel.writeParcelable(content, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ActivityEntity> {
            override fun createFromParcel(parcel: Parcel): ActivityEntity {
                return ActivityEntity(parcel)
            }

            override fun newArray(size: Int): Array<ActivityEntity?> {
                return arrayOfNulls(size)
            }
        }


        /**
         * The innermost level holds only a ranking number and whether to show it, so it has no
         * nested objects to parcel.
         */
        class ContentEntity() : Parcelable {
            var ranking = 0

            var isShowRanking = false

            constructor(parcel: Parcel) : this() {
                ranking = parcel.readInt()
                // Uses the same one-byte boolean encoding as the outer classes, so any nonzero
                // value reads as true.
                isShowRanking = parcel.readByte() != 0.toByte()
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(ranking)
                parcel.writeByte(if (isShowRanking) 1 else 0)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Each nested class needs its own CREATOR, which the enclosing readParcelable call
             * finds through the class loader it passes.
             */
            companion object CREATOR : Parcelable.Creator<ContentEntity> {
                override fun createFromParcel(parcel: Parcel): ContentEntity {
                    return ContentEntity(parcel)
                }

                override fun newArray(size: Int): Array<ContentEntity?> {
                    return arrayOfNulls(size)
                }
            }

        }

    }

}
