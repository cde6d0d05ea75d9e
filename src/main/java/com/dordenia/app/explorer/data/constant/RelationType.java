/*
 * Enumerates relation kinds, each pairing a numeric code with a Chinese label. Static lookups map
 * either value back to its constant and return NONE when no entry matches.
 */
package com.dordenia.app.explorer.data.constant;

public enum RelationType {
    NONE(-1, "未知关联"),
    PRIMARY_SLAVERY(0, "主附关系"),
    USER_DEFINED(1, "用户自设"),
    SAME_ORIGINAL(2, "同源关联"),
    CONTENT_LINK_REFER(3, "内容关联"),
    LOGICAL_LINK(4, "逻辑关联"),
    CONTENT_LABEL_LINK(5, "标注关联");

    int code;
    String type;

    RelationType(int code, String type) {
        this.code = code;
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    /**
     * Codes 0 to 5 map to the declared constants; anything else, including -1, yields NONE. For
     * example, getType(3) gives CONTENT_LINK_REFER.
     */
    public static RelationType getType(int code) {
        switch (code) {
            case 0:
                return PRIMARY_SLAVERY;
            case 1:
                return USER_DEFINED;
            case 2:
                return SAME_ORIGINAL;
            case 3:
                return CONTENT_LINK_REFER;
            case 4:
                return LOGICAL_LINK;
            case 5:
                return CONTENT_LABEL_LINK;
            default:
                return NONE;
        }
    }

    /**
     * Compares the label exactly. The checks run in a different order from the declarations, which
     * does not change the result because at most one label can match. Null input throws
     * NullPointerException.
     */
    public static RelationType getType(String type) {
        if (type.equals("主附关系")) {
            return PRIMARY_SLAVERY;
        }else if (type.equals("用户自设")) {
            return USER_DEFINED;
        }else if (type.equals("同源关联")) {
            return SAME_ORIGINAL;
        }else if (type.equals("内容关联")) {
            return CONTENT_LINK_REFER;
        }else if (type.equals("标注关联")) {
            return CONTENT_LABEL_LINK;
        }else if (type.equals("逻辑关联")) {
            return LOGICAL_LINK;
        }
        else {
            return NONE;
        }
    }
}
