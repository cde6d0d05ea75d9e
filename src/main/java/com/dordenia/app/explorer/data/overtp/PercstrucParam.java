/*
 * Named parameter with a type, priority, status and a string value. When type is 2, the value is
 * the text form of a PercnodeConfig kept in valEntity. setVal parses the text into the entity, and
 * getVal writes the entity back out as text. Because setVal only parses when type is already 2,
 * the order of setType and setVal decides when valEntity is built.
 */
package com.dordenia.app.explorer.data.overtp;

import java.util.ArrayList;
import java.util.List;

public class PercstrucParam {
    private String id;
    private String name;
    /**
     * Only the value 2 changes behaviour in this class. It switches val to the percnode text form.
     */
    private int type;
    private int priority;
    private int status;
    private String val;

    private PreTimeperiod preTimeperiod;


    /**
     * For type 2 this is what getVal reads, so changes made to this entity show up in the next
     * getVal.
     */
    private PercnodeConfig valEntity;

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

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVal() {
        // For type 2, val is rebuilt from valEntity on every read, overwriting the stored string.
        // If valEntity has not been built yet, it is first parsed from the stored val.
        if(type==2){
            if(valEntity==null&&val!=null){
                valEntity=toPercnodeConfig(val);
            }
            val=transPercnodeConfig(valEntity);
        }
        return val;
    }

    public void setVal(String val) {
        // Parsing here only happens for type 2. If setType runs after setVal, getVal builds the
        // entity on first read.
        if(type==2){
            valEntity=toPercnodeConfig(val);
        }
        this.val = val;
    }

    public PreTimeperiod getPreTimeperiod() {
        return preTimeperiod;
    }

    public void setPreTimeperiod(PreTimeperiod preTimeperiod) {
        this.preTimeperiod = preTimeperiod;
    }

    public PercnodeConfig getValEntity() {
        return valEntity;
    }

    /**
     * For type 2, the next getVal serializes this entity and replaces val with the result.
     */
    public void setValEntity(PercnodeConfig valEntity) {
        this.valEntity = valEntity;
    }

    /**
     * Builds "configType percnode rootType(name:active,...)". For example, config type "offer",
     * root type "perc" and fields a=true, b=false give "offer percnode perc(a:true,b:false)". Null
     * list entries are not written.
     */
    private String transPercnodeConfig(PercnodeConfig config){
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
            if(lifefield!=null) {
                ret.append(lifefield.getShowName());
                ret.append(":");
                ret.append(lifefield.isActive());
                if(i!=config.getLifefields().size()-1)
                {
                    ret.append(",");
                }
            }
        }
        ret.append(")");
        return ret.toString();

    }
    /**
     * The text before "(" is split on runs of whitespace. Word 0 becomes the config type and word
     * 2 the root type; the middle word is read but not stored. The text needs at least three words
     * and a "(".
     */
    private PercnodeConfig toPercnodeConfig(String val){


        PercnodeConfig nodeConfig=new PercnodeConfig();
        List<Lifefield> lifefieldEntity=new ArrayList<>();
        String[] configs=val.split("\\(");
        String[] vals=configs[0].trim().split("\\s{1,}");
        nodeConfig.setConfigType(vals[0].trim());
        nodeConfig.setRootType(vals[2].trim());
        //构造perc后的括号内的属性列表
        String strlifefields=configs[1].trim().substring(0,configs[1].length() -1);
        String[] arraylifefield=strlifefields.trim().split(",");
        for (String lifefield:arraylifefield) {
            String[] field=lifefield.split(":");
            // A piece that does not split into exactly two parts on ":" is skipped, so an empty
            // list "()" gives no fields.
            if(field!=null&&field.length==2)
            {
                Lifefield fieldEntity=new Lifefield();
                fieldEntity.setShowName(field[0].trim());
                // Boolean.valueOf returns true only for "true", in any letter case. Any other text
                // becomes false.
                fieldEntity.setActive( Boolean.valueOf(field[1].trim()) );
                lifefieldEntity.add(fieldEntity);

            }
        }
        nodeConfig.setLifefields(lifefieldEntity);
        return nodeConfig;
    }
}
