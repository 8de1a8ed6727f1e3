/*
 * Adapts DialogInterface.OnClickListener so that the click handler also receives the
 * MenJinDevDomain captured at construction. The standard two-argument onClick forwards to the
 * abstract three-argument onClick, which subclasses implement.
 */
package cn.com.zalrifen.qushangxue.attendance.interfaces;

import android.content.DialogInterface;

import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevDomain;

public abstract class OnMyDialogClickListener implements DialogInterface.OnClickListener{
    private MenJinDevDomain tempDevDomain;

    public OnMyDialogClickListener(MenJinDevDomain tempDevDomain){
        this.tempDevDomain = tempDevDomain;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        onClick(dialog,which,tempDevDomain);
    }

    public abstract void onClick(DialogInterface dialog, int which, MenJinDevDomain devDomain);
}
