/*
 * Callback that deletes a single FaceMachine passed to it.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

import cn.com.zalrifen.qushangxue.attendance.domain.FaceMachine;

public interface OnDelFaceMachineListener {
    void delOneFaceMachine(FaceMachine machine);
}
