/*
 * Holds the string and integer constants shared by the information-base code: database and
 * collection names, JSON property keys, node-type keywords and status values. Every member is
 * static, and every member except PERCSEP is final, so PERCSEP alone can be reassigned at run time
 * and every reader sees the change. PIPSDB_TP carries a %s placeholder, so it must be formatted
 * with a value before it names a database. Several constants share one string value, such as
 * NODECONFIG and COL_CONFIG, so a value alone does not show which role a key plays. The four int
 * constants rank query nodes from the starting node (1) to indirectly related children (4).
 */
package com.dordenia.pips.util;

/**
 *  @por 信息库操作所需要的常量
 */
public class PipsConstants {
    //系统信息库名
    public static final String PIPSDB_SYS="pipsdb_sys";
    //文件间文件夹分隔
    public final static String SEPARATOR=".";
    //信息列表元素之间的分隔
    public final static String SEPARATOR_LIST=",";

    //临时用，模板属性名称
    public static String PERCSEP="-";


    //临时信息库，存放非本人创建的时间节点
    public static final String PIPSDB_OVERTP ="pipsdb_overtp";
    //信息库，存放tpid时间节点信息
    public static final String PIPSDB_TP ="pipsdb_tp_%s";


    //用户信息，用户所建立的时间节点
    public static final String COL_USERINFO="userinfo";
    //系统信息，存放时间节点信息
    public static final String COL_TIMEPERIOD="timeperiod";
    //系统信息，存放信息片数据
    public static final String COL_INFOSNIPPET="infosnippet";
    //系统信息，存放全局信息在某个时间段的location值
    public static final String COL_GLOBALISLIST="islist";
    //系统信息，存放全局域名的数据
    public static final String COL_PIPSFIELD="pipsfield";
    //源信息，数据字典
    public static final String COL_DATADICT="datadict";

    //源信息，全局配置参数
    public static final String COL_CONFIG="config";
    //源信息，角色表
    public static final String COL_ROLE="role";
    //源信息，权限表
    public static final String COL_AUTHORITY="authority";
    //源信息，百分比节点
    public static final String COL_PERCNODE="percnode";
    //用户信息，临时文件
    public static final String COL_ISTEMPLATE="istemplate";
    public static final String PIPS_ROOT="root";
    public static final String CURTPNAME="当前阶段";

    //用户信息，用户消息盒子
    public static final String COL_MESSAGE ="message";
    //用户信息，用户任务列表
    public static final String COL_TASK ="task";
    //信息库实体，用于定义信息库实体
    public static final String COL_PIPSTEMPLATE ="pipstemplate";
    //信息库实体，用于定义全局信息参数
    public static final String COL_GLOBALINFOPARAM ="globalinfoparam";
    //信息库实体，用于定义自我信息规则
    public static final String COL_ABILITYRULE ="abilityrule";
    //信息库实体，用于定义自我信息属性
    public static final String COL_ABILITYINFO ="abilityinfo";
    //信息库实体，用于百分比模板
    public static final String COL_PERCTEMPLATE ="perctemplate";
    //信息库实体，用于定义关联信息规则
    public static final String COL_RELATIONRULE ="relationrule";
    //信息库实体，用于定义语义信息规则
    public static final String COL_SEMANTICRULE ="semanticrule";
    //信息库实体，用于定义百分比节点的参数
    public static final String COL_PERCSTRUCPARAM ="percstrucparam";
    //信息单元表，用于存放我所收到和提供的信息单元丛
    public static final String COL_RELATION ="relation";
    //信息单元表，用于存放我的使用状态的信息单元丛
    public static final String COL_USERECORD ="userecord";
    //信息单元表，用于存放标注信息
    public static final String COL_ANNOTATION ="annotation";

    //信息库元数据，百分比节点参数 百分节点种类
    public static final String PERCTYPE="percclazz";
    //信息库元数据，百分比节点参数 节点配置信息
    public static final String NODECONFIG="config";
    //信息库元数据，百分比节点参数 百分比节点的位置
    public static final String ISLIST="islist";
    //信息库元数据，百分比节点参数 本节点的孩子个数
    public static final String CHILDCOUNT="childcount";
    /**
     * Node-type keywords written by PercStrucParamUtils.getPercStructParam and compared there
     * ignoring case; SELECT is also written for any type that matches neither of the other two.
     */
    public static final String ACCESS="access";
    public static final String SELECT="select";
    public static final String CONNECT="connect";
    public static final String HEIGHT="height";

    /**
     * The same ":" that PercStrucParamUtils.analyzNodes splits each key:value entry on, although
     * that method uses the literal rather than this constant.
     */
    public static final String PROPERTYSEP=":";
    public static final String SELFTPID="selftpid";

    public static final String VAL="val";
    public static final String CODE="code";
    public static final String TPID="tpid";

    public static final String PERCNAME="percname";
    /**
     * Shares the value "infosnippet" with COL_INFOSNIPPET, just as ISLIST shares "islist" with
     * COL_GLOBALISLIST.
     */
    public static final String INFOSNIPPET="infosnippet";

    public static final String ISID="isid";

    //默认信息库模板
    public static final String PIPSTEMPLATE_DEFAULT_NAME ="dordenia";

    public static final String INFOSNIPPET_STATUS_DELETED="deleted";
    public static final String INFOSNIPPET_STATUS_NORMAL="normal";

    //语义值属性名
    public static final String INFOSNIPPET_SEMANTIC="semantic";
    //信息类型名
    public static final String INFOSNIPPET_INFOCAT="infocat";
    //继承关系
    public static final String INFOSNIPPET_INHERTITLE="inhertitle";
    //自我属性
    public static final String INFOSNIPPET_PROPERTY="property";
    //主干结构
    public static final String INFOSNIPPET_MAINSTRUCT="mainstruct";
    //标注
    public static final String INFOSNIPPET_ANNOTATION="annotation";
    //转折记录
    public static final String INFOSNIPPET_TRAVELRECORD="travelrecord";
    //拥有者使用记录
    public static final String INFOSNIPPET_USERECORD="userecord";
    //分享者使用记录
    public static final String INFOSNIPPET_SHARERECORD="sharerecord";
    //关联关系
    public static final String INFOSNIPPET_RELATION="relation";
    //关联值
    public static final String INFOSNIPPET_RELATIONVAL="relationval";

    public static final String FIELDLISTS="fieldlists";
    public static final String CONDITION="condition";
    /**查询的起始节点*/
    public static final int OPENING=1;
    /**当前节点，包括起始节点*/
    public static final int OPENED=2;
    /**直接相关的孩子*/
    public static final int CLOSING=3;
    /**间接相关的孩子等*/
    public static final int CLOSED=4;
    public static final String PRIORITY="priority";

    //当前地方名称
    public static final String INFOSNIPPET_LOCALTITLE="localtitle";
    //序列号
    public static final String INFOSNIPPET_SERIALNO="serialno";

    public static final String INFOSNIPPET_VERSION="version";

    //标签
    public static final String INFOSNIPPET_LABEL="label";
    //信息片来源
    public static final String INFOSNIPPET_SOURCE="source";

    final static public String SEMANTIC_PERSON="语义概念-人物";

    /**
     * A comma-separated list whose separator matches SEPARATOR_LIST, so splitting on that constant
     * yields its seven entries.
     */
    final static public String SEMANTIC_PERSON_FILTER="日记日志,通讯录,待办事宜,账户资料,物品资料,配方资料,人物档案资料";


}
