/*
 * Open base class storing a reassignable faceCmdType passed in at construction.
 */
package cn.com.zalrifen.qushangxue.attendance.domain

import cn.com.zalrifen.qushangxue.attendance.enums.FaceCmdType

open class SendCmdFace(var faceCmdType: FaceCmdType) {

}
