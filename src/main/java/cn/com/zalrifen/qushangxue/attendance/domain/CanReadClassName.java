/*
 * Immutable pair set once in the constructor: whether the parsed JSON holds class-name data, and
 * which DataFormType applies. There are no setters, so changing either value means creating a new
 * instance.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import cn.com.zalrifen.qushangxue.attendance.enums.DataFormType;

/**json里面是否有班级信息以及班牌显示模式
 * {class=高一(1)班, subject=}    classCard
   {class=Rm测试2班, subject=物理}
   {class=Rm测试5班, subject=操场}
  ---------------------------------------------------
  {class=, subject=挑串灯的课}subjectCard
  */
public class CanReadClassName {
	private boolean isCanReadClassName;
	private DataFormType dataFormType;
   
	
	public CanReadClassName(boolean isCanReadClassName,DataFormType dataFormType){
		this.isCanReadClassName = isCanReadClassName;
		this.dataFormType = dataFormType;
	}

	public boolean isCanReadClassName() {
		return isCanReadClassName;
	}


	public DataFormType getDataFormType() {
		return dataFormType;
	}




	
}
