/*
 * Enumerates annotation categories, each with a numeric code, a lowercase English name, a Chinese
 * label and a weight. Three static lookups turn a code, an English name or a Chinese label back
 * into a constant. Each lookup returns NONE when nothing matches, so callers never get null back.
 */
package com.dordenia.app.explorer.data.constant;

public enum AnnotationType {
    /**
     * 未知
     */
    NONE(-1, "none", "未知", -1),
    /**
     * Codes run 0 to 9 in declaration order, but weights follow a separate ordering: EVENT has
     * weight 0 and DOMAINCAT has weight 9, so sorting by weight differs from sorting by code.
     */
    PERSON(0, "person", "人物",5),
    LOCATION(1, "location", "地点",7),
    ORGANIZATION(2, "organization", "组织",6),
    ARTICLE(3, "article", "物品",4),
    RECIPE(4, "recipe", "配方",3),
    EVENT(5, "event", "事件",0),
    PROCESS(6, "process", "过程",1),
    DOMAINCAT(7, "domaincat", "主题类别",9),
    TERMINOLOGY(8,"terminology","专业术语",2),
    PRODUCTION(9,"production","作品",8)
    ;

    AnnotationType(int code, String name, String cnName,int weight) {
        this.code = code;
        this.name = name;
        this.cnName = cnName;
        this.weight = weight;
    }

    /**
     * Among the ten named types, each weight from 0 to 9 appears exactly once; only NONE uses -1.
     */
    int weight;
    int code;
    String name;
    String cnName;

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getCnName() {
        return cnName;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * Any code outside 0 to 9 falls to the default branch and returns NONE, including NONE's own
     * -1. For example, getType(4) yields RECIPE and getType(12) yields NONE.
     */
    public static AnnotationType getType(int code) {
        switch (code) {
            case 0:
                return PERSON;
            case 1:
                return LOCATION;
            case 2:
                return ORGANIZATION;
            case 3:
                return ARTICLE;
            case 4:
                return RECIPE;
            case 5:
                return EVENT;
            case 6:
                return PROCESS;
            case 7:
                return DOMAINCAT;
            case 8:
                return TERMINOLOGY;
            case 9:
                return PRODUCTION;
            default:
                return NONE;
        }
    }

    /**
     * Matching is exact and case-sensitive, so "Person" returns NONE. A null argument throws
     * NullPointerException because equals is called on it.
     */
    public static AnnotationType getType(String name) {
        if (name.equals("person")) {
            return PERSON;
        } else if (name.equals("location")) {
            return LOCATION;
        } else if (name.equals("organization")) {
            return ORGANIZATION;
        } else if (name.equals("article")) {
            return ARTICLE;
        } else if (name.equals("recipe")) {
            return RECIPE;
        } else if (name.equals("event")) {
            return EVENT;
        } else if (name.equals("process")) {
            return PROCESS;
        } else if (name.equals("domaincat")) {
            return DOMAINCAT;
        } else if (name.equals("terminology")) {
            return TERMINOLOGY;
        }else if (name.equals("production")) {
            return PRODUCTION;
        } else {
            return NONE;
        }
    }

    /**
     * This is the same lookup keyed by the Chinese label. An unmatched label, including NONE's
     * own, returns NONE, and null throws NullPointerException.
     */
    public static AnnotationType getTypeByHanZi(String name) {
        if (name.equals("人物")) {
            return PERSON;
        } else if (name.equals("地点")) {
            return LOCATION;
        } else if (name.equals("组织")) {
            return ORGANIZATION;
        } else if (name.equals("物品")) {
            return ARTICLE;
        } else if (name.equals("配方")) {
            return RECIPE;
        } else if (name.equals("事件")) {
            return EVENT;
        } else if (name.equals("过程")) {
            return PROCESS;
        } else if (name.equals("主题类别")) {
            return DOMAINCAT;
        } else if (name.equals("专业术语")) {
            return TERMINOLOGY;
        } else if (name.equals("作品")) {
            return PRODUCTION;
        } else {
            return NONE;
        }
    }
}
