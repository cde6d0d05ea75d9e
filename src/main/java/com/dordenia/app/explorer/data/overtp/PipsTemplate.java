/*
 * Template record with id, name, description, version, command, creation time and a list of
 * PipsTemplateVals. It also holds three percnode config strings (select, connect, access), each
 * paired with a parsed PercnodeConfig. Each string setter parses into its entity, and each string
 * getter rebuilds the text from the entity. The entity is therefore what the string getters
 * report, and setting an entity directly changes what its string getter returns.
 */
package com.dordenia.app.explorer.data.overtp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PipsTemplate {
    private String id;
    private String name;
    private String desc;
    private String ver;

    private String  select;
    private String connect;
    private String access;

    /**
     * These three entities are the ones the string getters serialize. They stay null until a
     * string setter or entity setter fills them.
     */
    private PercnodeConfig selectEntity;
    private PercnodeConfig connectEntity;
    private PercnodeConfig accessEntity;

    private String cmd;
    private Date ctime;
    private List<PipsTemplateVals> vals;

    public String getAccess() {
        // The string is always regenerated from accessEntity, so a value given to setAccess is
        // replaced by its re-serialized form. A null accessEntity yields null.
        access=transPercnodeConfig(accessEntity);
        return access;
    }

    /**
     * The string must not be null and must follow the percnode form, because toPercnodeConfig
     * splits it with no checks.
     */
    public void setAccess(String access) {
        this.access = access;
        this.accessEntity=toPercnodeConfig(access);
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getConnect() {
        // Works like getAccess: the result comes from connectEntity, or is null when that entity
        // is unset.
        connect=transPercnodeConfig(connectEntity);
        return connect;
    }

    public void setConnect(String connect) {
        this.connect = connect;
        this.connectEntity=toPercnodeConfig(connect);
    }

    public Date getCtime() {
        return ctime;
    }

    public void setCtime(Date ctime) {
        this.ctime = ctime;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSelect() {
        // Works like getAccess: the result comes from selectEntity, or is null when that entity is
        // unset.
        select=transPercnodeConfig(selectEntity);
        return select;
    }

    public void setSelect(String select) {
        this.select = select;
        this.selectEntity=toPercnodeConfig(select);
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public List<PipsTemplateVals> getVals() {
        return vals;
    }

    public void setVals(List<PipsTemplateVals> vals) {
        this.vals = vals;
    }

    public PercnodeConfig getAccessEntity() {
        return accessEntity;
    }

    /**
     * After this call, getAccess returns this entity's serialized text instead of whatever string
     * was set last.
     */
    public void setAccessEntity(PercnodeConfig accessEntity) {
        this.accessEntity = accessEntity;
    }

    public PercnodeConfig getConnectEntity() {
        return connectEntity;
    }

    public void setConnectEntity(PercnodeConfig connectEntity) {
        this.connectEntity = connectEntity;
    }

    public PercnodeConfig getSelectEntity() {
        return selectEntity;
    }

    public void setSelectEntity(PercnodeConfig selectEntity) {
        this.selectEntity = selectEntity;
    }
    /**
     * Same text form as in PercstrucParam, for example "offer percnode perc(a:true,b:false)". A
     * null config gives null, so the string getters return null for unset entities.
     */
    private String transPercnodeConfig(PercnodeConfig config){
        if(config==null) return null;
        StringBuilder ret=new StringBuilder();
        //offer percnode perc(***:true,***:false)
        ret.append(config.getConfigType());
        ret.append(" ");
        ret.append("percnode");
        ret.append(" ");
        ret.append(config.getRootType());
        ret.append("(");
        for(int i=0;i<config.getLifefields().size();i++)
        {
            Lifefield lifefield=config.getLifefields().get(i);
            // The list must be non-null, and so must each entry in it, because entries are not
            // skipped here.
            ret.append(lifefield.getShowName());
            ret.append(":");
            ret.append(lifefield.isActive());
            if(i!=config.getLifefields().size()-1)
            {
                ret.append(",");
            }
        }
        ret.append(")");
        return ret.toString();

    }
    private PercnodeConfig toPercnodeConfig(String val){
        PercnodeConfig nodeConfig=new PercnodeConfig();
        List<Lifefield> lifefieldEntity=new ArrayList<>();
        String[] configs=val.split("\\(");
        // The head is split on single spaces, so the words must be separated by exactly one space.
        // With "offer  percnode perc", the empty piece between the two spaces makes index 2
        // "percnode".
        String[] rootvals=configs[0].trim().split(" ");
        nodeConfig.setConfigType(rootvals[0].trim());
        nodeConfig.setRootType(rootvals[2].trim());
        //构造perc后的括号内的属性列表
        String strlifefields=configs[1].trim().substring(0,configs[1].length() -1);
        String[] arraylifefield=strlifefields.trim().split(",");
        for (String lifefield:arraylifefield) {
            String[] field=lifefield.split(":");
            // Only "name:value" pieces with exactly one ":" become fields, and the value is true
            // only for the text "true", ignoring case.
            if(field!=null&&field.length==2)
            {
                Lifefield fieldEntity=new Lifefield();
                fieldEntity.setShowName(field[0].trim());
                fieldEntity.setActive( Boolean.valueOf(field[1].trim()) );
                lifefieldEntity.add(fieldEntity);
            }
        }
        nodeConfig.setLifefields(lifefieldEntity);
        return nodeConfig;
    }
}
