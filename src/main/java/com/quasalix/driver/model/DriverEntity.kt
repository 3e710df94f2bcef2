/*
 * Carries a driver's account, rating, balance, fee and current-order state, and implements
 * Parcelable so it can pass between Android components. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them. Adding, removing or reordering a field means
 * changing both sides together, or later values are read from the wrong bytes. The nested car type
 * goes through Java serialization rather than Parcelable.
 */
package com.quasalix.driver.model

import android.os.Parcel
import android.os.Parcelable

class DriverEntity() : Parcelable {

    var driverName = ""

    var id = -1

    var phone: String? = null

    var icon: String? = null

    /** 司机状态 **/
    var status = 0

    var starCount = 0.0

    var score = 0.0

    var completeOrderCount: Long = 0

    var curBalance = 0.0

    var depositStatus = 0

    var deposit = 0

    //    司机当前订单Id
    var curOrderId: Int? = null

    //    是否为指派司机 true为是，false为否
    var isDispatchVehicle = false

    //   默认保证金金额
    var defaultDeposit = 0.00

    //    入会费状态
    var infoFeeStatus = 0

    //入会费有效时间
    var infoFeeExpirationDate: Long = 0

    //接入费金额
    var monthlyInfoFee = 0.00

    //司机app通知状态
    var appNotificationStatus = 0

    var curOrderQuantity = 0

    var carType: CarTypeEntity? = null

    constructor(parcel: Parcel) : this() {
        driverName = parcel.readString()
        id = parcel.readInt()
        phone = parcel.readString()
        icon = parcel.readString()
        status = parcel.readInt()
        starCount = parcel.readDouble()
        score = parcel.readDouble()
        completeOrderCount = parcel.readLong()
        curBalance = parcel.readDouble()
        depositStatus = parcel.readInt()
        deposit = parcel.readInt()
        // readValue and writeValue put a type tag before the value, so a null order id survives
        // the round trip; a plain readInt could not represent null.
        curOrderId = parcel.readValue(Int::class.java.classLoader) as? Int
        // Booleans travel as one byte, 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        isDispatchVehicle = parcel.readByte() != 0.toByte()
        defaultDeposit = parcel.readDouble()
        infoFeeStatus = parcel.readInt()
        infoFeeExpirationDate = parcel.readLong()
        monthlyInfoFee = parcel.readDouble()
        appNotificationStatus = parcel.readInt()
        curOrderQuantity = parcel.readInt()
        // as? yields null instead of throwing when the stored object is null or is not a
        // CarTypeEntity.
        carType = parcel.readSerializable() as? CarTypeEntity
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(driverName)
        parcel.writeInt(id)
        parcel.writeString(phone)
        parcel.writeString(icon)
        parcel.writeInt(status)
        parcel.writeDouble(starCount)
        parcel.writeDouble(score)
        parcel.writeLong(completeOrderCount)
        parcel.writeDouble(curBalance)
        parcel.writeInt(depositStatus)
        parcel.writeInt(deposit)
        parcel.writeValue(curOrderId)
        parcel.writeByte(if (isDispatchVehicle) 1 else 0)
        parcel.writeDouble(defaultDeposit)
        parcel.writeInt(infoFeeStatus)
        parcel.writeLong(infoFeeExpirationDate)
        parcel.writeDouble(monthlyInfoFee)
        parcel.writeInt(appNotificationStatus)
        parcel.writeInt(curOrderQuantity)
        parcel.writeSerializable(carType)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR when unparceling; newArray returns arrays of nulls for the
     * framework to fill.
     */
    companion object CREATOR : Parcelable.Creator<DriverEntity> {
        override fun createFromParcel(parcel: Parcel): DriverEntity {
            return DriverEntity(parcel)
        }

        override fun newArray(size: Int): Array<DriverEntity?> {
            return arrayOfNulls(size)
        }
    }

}
