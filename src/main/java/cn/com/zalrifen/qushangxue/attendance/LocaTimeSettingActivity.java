/*
 * Edits per-weekday passage time windows for this machine. Entries are loaded from DataBaseTools
 * by the machine's ICID and kept in allLocaTime, with one LocaTimeDomain per weekday. Adapter
 * callbacks enable or disable a day, add a window through a dialog with two time pickers, or
 * delete a window. Each change is made in memory and followed by a SET_DATA message to redraw the
 * list. The whole set is written back to the database on addNewThis and on every pause.
 */
package cn.com.zalrifen.qushangxue.attendance;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrifen.qushangxue.attendance.adapter.LocaTimeAdapter;
import cn.com.zalrifen.qushangxue.attendance.domain.LocaTimeDomain;
import cn.com.zalrifen.qushangxue.attendance.enums.InputLocaTimeResultType;
import cn.com.zalrifen.qushangxue.attendance.enums.WeekDayType;
import cn.com.zalrifen.qushangxue.attendance.greendao.DataBaseTools;
import cn.com.zalrifen.utils.ELog;
import cn.com.zalrifen.utils.EMessage;
import cn.com.zalrifen.utils.services.ShowWarningMsgBox;
import cn.com.zalrifen.utils.views.XListView;

import java.util.ArrayList;
import java.util.List;

public class LocaTimeSettingActivity extends BaseActivity implements LocaTimeAdapter.OnAddNewLocaTimeListener {

    /**
     * Holds one entry per WeekDayType; the callbacks below find a day by comparing weekDayType.
     */
    private ArrayList<LocaTimeDomain> allLocaTime;
    private XListView xListView;
    private LocaTimeAdapter locaTimeAdapter;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_locatime);
    }

    @Override
    public void findID() {
        xListView = (XListView) findViewById(R.id.xlv_item);
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);

        List<LocaTimeDomain> realLocaTime = DataBaseTools.Companion.getAllLocaTime(MyApplication.machine.getICID());
        allLocaTime = new ArrayList<>(realLocaTime);

        // Any count other than 7 throws away everything loaded, including partial data, and
        // rebuilds one fresh entry for each WeekDayType.
        if(allLocaTime.size() != 7)//数据库不完备
        {
            allLocaTime.clear();
            for(WeekDayType type : WeekDayType.values())
            {
                allLocaTime.add(new LocaTimeDomain(type, MyApplication.machine.getICID(), false));
            }
        }
        EMessage.obtain(parentHandler, SET_DATA);//更新界面

        findViewById(R.id.tv_explain_locatime).setOnClickListener(v->{//显示配置说明
          ShowWarningMsgBox.show(getMyActivity(),"配置说明","1,本设置一旦启用将屏蔽服务器的进出时间段设置\n" +
                  "2,勾选中对应的周几,则在这天添加的时间段才会生效,否则为全天通行\n" +
      "\t\t例如：\n" +
      "\t\t勾选中周一后在周一下面添加了00:00-01:00 表示在周一的时候只有在00:00到01:00这个时间段才能通行\n" +
      "\t\t如果周一没有选中 则周一全天通行\n" +
      "\t\t如果周一选中但是下面没有时间段则全天禁止通行\n" +
                          "3,本设置是通用于在本考勤机上的全部人员(教师除外)","确定",(dialogInterface, i) -> {
      dialogInterface.dismiss();
      });
      });
    }

    @Override
    protected void setData() {
        super.setData();
        if(locaTimeAdapter == null)
        {
            locaTimeAdapter = new LocaTimeAdapter(getMyActivity(),this);
            xListView.setAdapter(locaTimeAdapter);
        }
        // Runs on every SET_DATA, so the list always reflects allLocaTime after each edit.
        updateListView(locaTimeAdapter,allLocaTime,this);
    }

    @Override
    public void setOnclick() {
    }

    @Override
    protected void addNewThis() {
        super.addNewThis();
        // Saves all seven days as they are in memory and shows a saved message.
        DataBaseTools.Companion.saveAllLocatime(allLocaTime);
        EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE,"已保存");
    }

    public interface OnGetTimeBack{
        void getNewTime(String startTime,String endTime);
    }
    @Override
    public void addNewLocaTime(LocaTimeDomain domain) {//添加时间段
        // A window can only be added to a day that is enabled.
        if(!domain.isOpen())
        {
            EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE,"请先启用该条时间记录");
            return;
        }
        // The times arrive as "HH:mm" text and addNewTime validates them. Only Success redraws the
        // list; every other result only shows its message.
        showTimeCheck(domain.getWeekDayType().getWeekDayName(),(startTime, endTime) -> {
            InputLocaTimeResultType inputLocaTimeResult = domain.addNewTime(new LocaTimeDomain.LocaTimeDay(startTime, endTime));
            switch (inputLocaTimeResult)
            {
                case Error_Start_big:
                    EMessage.obtain(parentHandler,SHOW_ALL_MESSAGE,"开始时间不能大于结束时间");
                    break;
                case Error_Start_Out_Range:
                    EMessage.obtain(parentHandler,SHOW_ALL_MESSAGE,"开始时间的范围应该是00：00-23：59");
                    break;
                case Error_End_Out_Range:
                    EMessage.obtain(parentHandler,SHOW_ALL_MESSAGE,"结束时间的范围应该是00：00-23：59");
                    break;

            case Error_Time_Repeat:
                EMessage.obtain(parentHandler,SHOW_ALL_MESSAGE,"时间段不允许有重复");
                    break;
            case Success:
                EMessage.obtain(parentHandler, SET_DATA);
                break;
            }
        });
    }

    @Override
    public void checkChange(LocaTimeDomain domain) {
        // Flips the open flag of the stored entry for the same weekday. The break stops after the
        // first match, since each day appears once.
        for(LocaTimeDomain loca : allLocaTime)
        {
            if(loca.getWeekDayType() == domain.getWeekDayType())
            {
                loca.setOpen(!loca.isOpen());
                EMessage.obtain(parentHandler, SET_DATA);
                break;
            }
        }
    }

    @Override
    public void delLocaTime(LocaTimeDomain domain, LocaTimeDomain.LocaTimeDay locaTimeDay) {
        // Finds the day by weekday, then removes the first window whose start and end text both
        // match. Breaking right after remove avoids a ConcurrentModificationException from the
        // for-each, and the outer break ends the search once the day is handled.
        for(LocaTimeDomain loca : allLocaTime)
        {
            if(loca.getWeekDayType() == domain.getWeekDayType())
            {
                ArrayList<LocaTimeDomain.LocaTimeDay> locaTimeDays = loca.getLocaTimeDays();
                for(LocaTimeDomain.LocaTimeDay locaTimeDay1 : locaTimeDays)
                {
                    String dbEndTime = locaTimeDay1.getEndTime();
                    String dbStartTime = locaTimeDay1.getStartTime();
                    if(dbEndTime.equals(locaTimeDay.getEndTime()) && dbStartTime.equals(locaTimeDay.getStartTime()))
                    {
                        locaTimeDays.remove(locaTimeDay1 );
                        EMessage.obtain(parentHandler, SET_DATA);
                        break;
                    }
                }
                break;
            }
        }
        ELog.i("delLocaTime", allLocaTime.toString());
    }

    @Override
    public void childResume() {
    }

    @Override
    public void onMySaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause saves, so leaving the page keeps edits even without addNewThis.
        DataBaseTools.Companion.saveAllLocatime(allLocaTime);
        EMessage.obtain(parentHandler, SHOW_ALL_MESSAGE,"已保存");
    }

    /**
     * Confirming passes whatever text the two fields hold, so the user does not have to pick a
     * time before confirming.
     */
    private void showTimeCheck(String title,OnGetTimeBack back) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getMyActivity());
        View view = View.inflate(getMyActivity(),R.layout.item_view_check_time_dialog,null);
        LinearLayout ll_start_time = (LinearLayout) view.findViewById(R.id.ll_start_time);
        LinearLayout ll_end_time = (LinearLayout) view.findViewById(R.id.ll_end_time);
        final TextView tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
        final TextView tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", (dialog, which) -> {
            back.getNewTime(tv_start_time.getText().toString().trim(),tv_end_time.getText().toString().trim());
            dialog.dismiss();
        });
        builder.setTitle(title);
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());

        ll_end_time.setOnClickListener(v->{
            showTimePicker("结束时间", (view1, hourOfDay, minute) -> {
                // Pads hour and minute to two digits: 9:05 becomes "09:05" and 14:30 stays
                // "14:30".
                String time = (hourOfDay > 9 ? "" + hourOfDay :"0" + hourOfDay) + ":" //时
                        + ((minute > 9 ? "" + minute : ("0" + minute))) ;//分
                tv_end_time.setText(time);
            });
        });

        ll_start_time.setOnClickListener(v->{
            showTimePicker("开始时间", (view1, hourOfDay, minute) -> {
                String time = (hourOfDay > 9 ? "" + hourOfDay :"0" + hourOfDay) + ":" //时
                        + ((minute > 9 ? "" + minute : ("0" + minute))) ;//分
                tv_start_time.setText(time);
            });
        });
        builder.show();
    }

    private void showTimePicker(String title,TimePickerDialog.OnTimeSetListener listener)
    {
        // The picker always opens at 00:00 in 24-hour mode.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getMyActivity(),listener,0,0,true);
        timePickerDialog.setTitle(title);
        timePickerDialog.show();
    }
}
