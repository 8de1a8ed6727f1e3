/*
 * Converts a ServerDomain to and from one greenDAO column string: writing stores str2DB, or an
 * empty string for null, and reading splits on ";" into four fields with the second and fourth
 * parsed as Int.
 */
package cn.com.zalrifen.qushangxue.attendance.service

import android.text.TextUtils

import cn.com.zalrifen.qushangxue.attendance.domain.ServerDomain

import org.greenrobot.greendao.converter.PropertyConverter

class ServerDomainConverString: PropertyConverter<ServerDomain?, String?> {

    override fun convertToDatabaseValue(entityProperty: ServerDomain?): String {
        return entityProperty?.str2DB ?: ""
    }

    override fun convertToEntityProperty(databaseValue: String?): ServerDomain? {
        return if (TextUtils.isEmpty(databaseValue)) {
            null
        } else {
            val split = databaseValue!!.split(";")
            // Any other field count gives null, while a non-numeric second or fourth field makes
            // toInt throw NumberFormatException.
            return if (split.size!=4) {
                null
            } else ServerDomain(split[0], split[1].toInt(),split[2],split[3].toInt())
        }
    }
}
