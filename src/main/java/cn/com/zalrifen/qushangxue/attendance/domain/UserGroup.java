/*
 * Holds a user group's ID and name. The three constants are fixed group codes 1, 2 and 3, but
 * nothing here compares UserGroupID with them.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

import java.io.Serializable;

public class UserGroup implements Serializable {
    public final static int SCHOOL_TEACHER = 1;//老师组
    public final static int SCHOOL_PARENT = 2;//家长组
    public final static int SCHOOL_MASTER= 3;
    private int UserGroupID;
    private String Name;

    public int getUserGroupID() {
        return UserGroupID;
    }

    public void setUserGroupID(int userGroupID) {
        UserGroupID = userGroupID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
