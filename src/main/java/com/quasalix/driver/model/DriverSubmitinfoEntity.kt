/*
 * Carries one driver record of photo URLs, personal, licence and vehicle fields, coordinates and
 * an inviter phone, and lets Android pass it between components as a Parcelable. Each property is
 * mutable and starts as null, false or zero, so the no-argument constructor gives an empty record
 * to fill in. writeToParcel writes the fields in one fixed sequence, and the Parcel constructor,
 * reached through CREATOR.createFromParcel, reads them back in that same sequence.
 */
package com.quasalix.driver.model

import android.os.Parcel
import android.os.Parcelable

class DriverSubmitinfoEntity() : Parcelable {
    var halfLengthPhotoUrl: String? = null
    var birthday: String? = null
    var sex: String? = null
    var drivingLeftPhotoUrl: String? = null
    var licenseLeftPhotoUrl: String? = null
    var licenseRightPhotoUrl: String? = null
    var drivingLicense: String? = null
    var address: String? = null
    var mainContact: String? = null
    var driverId: Int? = null
    var licenseValidDate: String? = null
    var nation: String? = null
    var name: String? = null
    var licenseNo: String? = null
    var plateNo: String? = null
    var idProtraitPhotoUrl: String? = null
    var idBackPhotoUrl: String? = null
    var drivingRightPhotoUrl: String? = null
    var idValidDate: String? = null
    var carTypeId: String? = null
    var color: String? = null
    var idNo: String? = null
    var rewardEnabled: Boolean = false
    var longitude: Double = 0.0
    var latitude: Double = 0.0
    var inviterPhone: String? = null

    /**
     * Reads values in exactly the order writeToParcel wrote them, because a Parcel stores no field
     * names; adding, removing or moving a property on one side only would shift every later value
     * into the wrong field.
     */
    constructor(parcel: Parcel) : this() {
        halfLengthPhotoUrl = parcel.readString()
        birthday = parcel.readString()
        sex = parcel.readString()
        drivingLeftPhotoUrl = parcel.readString()
        licenseLeftPhotoUrl = parcel.readString()
        licenseRightPhotoUrl = parcel.readString()
        drivingLicense = parcel.readString()
        address = parcel.readString()
        mainContact = parcel.readString()
        // driverId is nullable, so it goes through writeValue and readValue, which store a type
        // tag and can carry null; the safe cast leaves driverId null when null was written.
        driverId = parcel.readValue(Int::class.java.classLoader) as? Int
        licenseValidDate = parcel.readString()
        nation = parcel.readString()
        name = parcel.readString()
        licenseNo = parcel.readString()
        plateNo = parcel.readString()
        idProtraitPhotoUrl = parcel.readString()
        idBackPhotoUrl = parcel.readString()
        drivingRightPhotoUrl = parcel.readString()
        idValidDate = parcel.readString()
        carTypeId = parcel.readString()
        color = parcel.readString()
        idNo = parcel.readString()
        // The Boolean is stored as one byte: writeToParcel writes 1 for true and 0 for false, and
        // any nonzero byte reads back as true.
        rewardEnabled = parcel.readByte() != 0.toByte()
        longitude = parcel.readDouble()
        latitude = parcel.readDouble()
        inviterPhone = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(halfLengthPhotoUrl)
        parcel.writeString(birthday)
        parcel.writeString(sex)
        parcel.writeString(drivingLeftPhotoUrl)
        parcel.writeString(licenseLeftPhotoUrl)
        parcel.writeString(licenseRightPhotoUrl)
        parcel.writeString(drivingLicense)
        parcel.writeString(address)
        parcel.writeString(mainContact)
        parcel.writeValue(driverId)
        parcel.writeString(licenseValidDate)
        parcel.writeString(nation)
        parcel.writeString(name)
        parcel.writeString(licenseNo)
        parcel.writeString(plateNo)
        parcel.writeString(idProtraitPhotoUrl)
        parcel.writeString(idBackPhotoUrl)
        parcel.writeString(drivingRightPhotoUrl)
        parcel.writeString(idValidDate)
        parcel.writeString(carTypeId)
        parcel.writeString(color)
        parcel.writeString(idNo)
        parcel.writeByte(if (rewardEnabled) 1 else 0)
        parcel.writeDouble(longitude)
        parcel.writeDouble(latitude)
        parcel.writeString(inviterPhone)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this static CREATOR to rebuild instances, and newArray returns a
     * null-filled array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<DriverSubmitinfoEntity> {
        override fun createFromParcel(parcel: Parcel): DriverSubmitinfoEntity {
            return DriverSubmitinfoEntity(parcel)
        }

        override fun newArray(size: Int): Array<DriverSubmitinfoEntity?> {
            return arrayOfNulls(size)
        }
    }
}
