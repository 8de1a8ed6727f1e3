/*
 * Pairs a roster with a check-in flag; both are set once in the constructor and have no setters,
 * so the pairing cannot change afterwards.
 */
package cn.com.zalrifen.qushangxue.attendance.domain;

public class RosterWithCheckIn {
    private Rosters rosters;
    private boolean isCheckIn;

    public RosterWithCheckIn(Rosters rosters, boolean isCheckIn) {
        this.rosters = rosters;
        this.isCheckIn = isCheckIn;
    }

    public Rosters getRosters() {
        return rosters;
    }

    public boolean isCheckIn() {
        return isCheckIn;
    }
}
