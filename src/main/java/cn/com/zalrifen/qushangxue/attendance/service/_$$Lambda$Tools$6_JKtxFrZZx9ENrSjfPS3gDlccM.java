/*
 * A View.OnClickListener that keeps nine values given at construction. On each click it hands
 * them, together with the clicked view, to Tools._lambda$showSetDoorName$13, so all the click
 * behaviour lives in that static method.
 */
package cn.com.zalrifen.qushangxue.attendance.service;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDevDomain;
import cn.com.zalrifen.qushangxue.attendance.domain.MenJinDoorDomain;
import cn.com.zalrifen.qushangxue.attendance.interfaces.OnMenJinInfoChangeListener;

public final class _$$Lambda$Tools$6_JKtxFrZZx9ENrSjfPS3gDlccM
    implements View.OnClickListener
{
    /**
     * The fields keep the constructor arguments in parameter order and are final, so one listener
     * instance passes the same values on every click.
     */
    public final Context f$0;
    public final Button f$1;
    public final MenJinDoorDomain f$2;
    public final TextView f$3;
    public final OnMenJinInfoChangeListener f$4;
    public final MenJinDevDomain f$5;
    public final Handler f$6;
    public final TextView f$7;
    public final TextView f$8;
    
    public _$$Lambda$Tools$6_JKtxFrZZx9ENrSjfPS3gDlccM(final Context context, final Button button, final MenJinDoorDomain doorDomain, final TextView doorNameView, final OnMenJinInfoChangeListener listener, final MenJinDevDomain devDomain, final Handler handler, final TextView textView1, final TextView textView2) {
        this.f$0 = context;
        this.f$1 = button;
        this.f$2 = doorDomain;
        this.f$3 = doorNameView;
        this.f$4 = listener;
        this.f$5 = devDomain;
        this.f$6 = handler;
        this.f$7 = textView1;
        this.f$8 = textView2;
    }
    
    @Override
    public final void onClick(final View view) {
        // The argument order must match the static method's parameter list exactly, with the
        // clicked view last. Swapping two same-typed TextView fields would compile but pass the
        // wrong views.
        Tools._lambda$showSetDoorName$13(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, view);
    }
}
