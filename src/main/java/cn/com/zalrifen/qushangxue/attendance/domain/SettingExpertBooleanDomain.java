/*
 * Carries twelve boolean options and one chosen MenJinDomain as plain fields with getters and
 * setters and no other logic. Every flag starts false and the chosen device starts null, so a new
 * instance reads as all options off with nothing chosen. Nothing here saves, validates or reports
 * a change; callers must persist the values themselves.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class SettingExpertBooleanDomain {
    private boolean checked_upload = false;
    private boolean checked_door = false;
    private boolean checked_usePhone = false;
    private boolean checked_useBackCamera = false;
    private boolean checked_auto = false;
    private boolean checked_perview = false;
    private boolean checked_cleargateway = false;
    /**
     * Two fields use the prefix check_ instead of checked_, and their accessors follow suit:
     * isCheck_use_loca_time_limit and isCheck_use_face_atten rather than isChecked_. Search for
     * both spellings when renaming or looking up an option.
     */
    private boolean check_use_loca_time_limit = false;
    private boolean check_use_face_atten = false;
    /**
     * This flag and check_use_loca_time_limit are stored separately, and nothing here keeps them
     * consistent, so both can be true at once.
     */
    private boolean checked_not_use_time_limit = false;
    private boolean checked_HK = false;
    private boolean checked_rfid_atten = false;

    public boolean isCheck_use_face_atten() {
        return check_use_face_atten;
    }

    public void setCheck_use_face_atten(boolean check_use_face_atten) {
        this.check_use_face_atten = check_use_face_atten;
    }

    public boolean isChecked_not_use_time_limit() {
        return checked_not_use_time_limit;
    }

    public void setChecked_not_use_time_limit(boolean checked_not_use_time_limit) {
        this.checked_not_use_time_limit = checked_not_use_time_limit;
    }

    public boolean isCheck_use_loca_time_limit() {
        return check_use_loca_time_limit;
    }

    public void setCheck_use_loca_time_limit(boolean check_use_loca_time_limit) {
        this.check_use_loca_time_limit = check_use_loca_time_limit;
    }

    public boolean isChecked_HK() {
        return checked_HK;
    }

    public void setChecked_HK(boolean checked_HK) {
        this.checked_HK = checked_HK;
    }

    public boolean isChecked_rfid_atten() {
        return checked_rfid_atten;
    }

    public void setChecked_rfid_atten(boolean checked_rfid_atten) {
        this.checked_rfid_atten = checked_rfid_atten;
    }

    /**
     * Declared among the methods but used like the other fields. It stays null until
     * setChoiceMenJinDomain runs, so readers must handle null.
     */
    private MenJinDomain choiceMenJinDomain;

    public MenJinDomain getChoiceMenJinDomain() {
        return choiceMenJinDomain;
    }

    public void setChoiceMenJinDomain(MenJinDomain choiceMenJinDomain) {
        this.choiceMenJinDomain = choiceMenJinDomain;
    }

    public boolean isChecked_upload() {
        return checked_upload;
    }

    /**
     * Each setter only stores its value; no other flag is cleared or adjusted when one changes.
     */
    public void setChecked_upload(boolean checked_upload) {
        this.checked_upload = checked_upload;
    }

    public boolean isChecked_door() {
        return checked_door;
    }

    public void setChecked_door(boolean checked_door) {
        this.checked_door = checked_door;
    }

    public boolean isChecked_usePhone() {
        return checked_usePhone;
    }

    public void setChecked_usePhone(boolean checked_usePhone) {
        this.checked_usePhone = checked_usePhone;
    }

    public boolean isChecked_useBackCamera() {
        return checked_useBackCamera;
    }

    public void setChecked_useBackCamera(boolean checked_useBackCamera) {
        this.checked_useBackCamera = checked_useBackCamera;
    }

    public boolean isChecked_auto() {
        return checked_auto;
    }

    public void setChecked_auto(boolean checked_auto) {
        this.checked_auto = checked_auto;
    }

    public boolean isChecked_perview() {
        return checked_perview;
    }

    public void setChecked_perview(boolean checked_perview) {
        this.checked_perview = checked_perview;
    }

    public boolean isChecked_cleargateway() {
        return checked_cleargateway;
    }

    public void setChecked_cleargateway(boolean checked_cleargateway) {
        this.checked_cleargateway = checked_cleargateway;
    }
}
