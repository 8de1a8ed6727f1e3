package cn.com.zalrifen.utils.enums;

/**
 * 菜单隐藏的方向
 */
public enum MenuHiddenDirect {
    Top, Bottom, Left, Right
}
