/*
 * Builds the phrase to be spoken after a door event from the door work mode, card id, person name
 * and whether face recognition succeeded.
 */
package cn.com.zalrifen.qushangxue.attendance.menjin;

import cn.com.zalrifen.utils.enums.MenJinDoorWorkType;

public class FaceSpeackWordTools {

	
	/**
	 * 根据门禁工作模式和识别结果生成语音词条
	 * 
	 * @return 返回语音词条
	 */
	public static String getSpeakWord(MenJinDoorWorkType dormode,
			String cardid, String sName, boolean recognitionSucceed) {

		String sSpeckTxt = "";
		
		switch (dormode) {

		case CardAndFace:// 刷卡和人脸
			if (recognitionSucceed) {
				sSpeckTxt = sName+cardid+",请通行";

			} else {
				sSpeckTxt = sName+cardid+",人脸不符";
			}
			break;
		case CardOrFace:// 刷卡或人脸
		// CardOrFace and Face share this branch. A failed recognition here, like any mode not
		// listed, returns the empty string.
		case Face:// 人脸

			if (recognitionSucceed) {
				sSpeckTxt = sName+",请通行";

			}
			break;
			
		default:		
			break;
		}		
		
		return sSpeckTxt;
	}

}
