/*
 * Describes one attendance-machine model by its numeric type code. The constructor fills the
 * inherited des and title display strings for the four known codes. The number alone is used as
 * the toString text.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import java.io.Serializable;

//考勤机型号的JavaBean
public class MachineTypeDomain extends SettingSpannerShow implements Serializable {


	private static final long serialVersionUID = 1L;
	public static final int MACHINETYPE_PORTRAIT_NO_3GGPS_215_Z1 = 1;//裸立式，21.5 寸
	public static final int MACHINRETYPE_CAR_3GGPS_10_Z4 = 3;//10寸 步立电机  GPS 3G 版本
	public static final int MACHINETYPE_LANDSCAPE_GUARD_NO_3GGPS_10_Z3 = 4;//横式带门禁，无GPS 10寸 ！
	public static final int MACHINETYPE_PORTRAIT_GUARD_215_Z2 = 5;//竖式ui  带门禁 21.5寸

	public MachineTypeDomain(int machineType) {
		this.machineType = machineType;

		// Any code outside the four constants matches no case, so des and title keep whatever
		// values they had before.
		switch (machineType) {
			case MACHINETYPE_PORTRAIT_NO_3GGPS_215_Z1:
				des = "21.5吋,原始机型";
				title = "Z1 (21.5吋立式)";
				break;
			case MACHINRETYPE_CAR_3GGPS_10_Z4://机架机有GPS+3G版本
				des = "10 吋,车载,带GPS、3G";
				title = "Z4(10吋车载，有GPS+3G)";
				break;
			case MACHINETYPE_LANDSCAPE_GUARD_NO_3GGPS_10_Z3://没有GPS与3G
				des = "10吋,挂式,带门禁,不带GPS、3G";
				title = "Z3(10吋壁挂)";
				break;
			case MACHINETYPE_PORTRAIT_GUARD_215_Z2:
				des = "21.5吋 ,立式,带门禁";
				title = "Z2(21.5吋壁挂)";
				break;
		}
	}



	private int machineType;

	@Override
	public String toString() {
		// Returns the bare code, e.g. "3", not the title.
		return "" + machineType;
	}

	public int getMachineType() {
		return machineType;
	}

	/**
	 * Changes only the code; des and title still describe the type given to the constructor.
	 */
	public void setMachineType(int machineType) {
		this.machineType = machineType;
	}

}
