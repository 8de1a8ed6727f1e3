package cn.com.zalrifen.qushangxue.attendance.service;

import java.util.Comparator;

/**
 * 门别名排序: 先按开头的数字("2 号门" 在 "10 号门" 前, 没有数字的在后), 再按文字; 不同的别名不会相等
 */
public class MenJinDoorNameComparator implements Comparator<String> {

    @Override
    public int compare(String o1, String o2) {
        if (o1 == null || o2 == null) {
            return o1 == null ? (o2 == null ? 0 : 1) : -1;
        }
        long n1 = leadingNumber(o1);
        long n2 = leadingNumber(o2);
        if (n1 != n2) {
            return n1 < n2 ? -1 : 1;
        }
        return o1.compareTo(o2);
    }

    private static long leadingNumber(String name) {
        String s = name.trim();
        int end = 0;
        while (end < s.length() && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end == 0 ? Long.MAX_VALUE : Long.parseLong(s.substring(0, end));
    }
}
