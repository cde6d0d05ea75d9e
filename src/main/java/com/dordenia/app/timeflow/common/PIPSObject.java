/*
 * Holds one PIPSObject record made of string identifiers, an int type, start and end Dates, an
 * otype string, an int timelen and an optional PIPSObjData payload, and converts it to and from
 * Map and JSONObject forms. A record comes either from the five-argument constructor or from
 * reading known keys out of a Map or JSONObject, where each key that is present is cast to its
 * field's type and absent keys leave the defaults. toHashMap and toJSONObject write most of those
 * fields back out, skipping nulls and a type that is not positive, and pass the payload to
 * PIPSObjData's own converters. PIPSObjData is an inner class, so each payload instance is bound
 * to an enclosing PIPSObject.
 */
package com.dordenia.app.timeflow.common;

import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The TFObject getters and setters are plain field access; this class has no setter for tpid or
 * type, so those two are fixed once construction ends.
 */
public class PIPSObject implements TFObject{
    private String id;
    private String uid;
    private String tpid;
    private String isid;    
    /**
     * -1 marks an unset type; both serializers write type only when it is above zero, so -1 and 0
     * are both left out.
     */
    private int type = -1;
    private Date starttime;
    private Date endtime;
    private String otype;
    
    //偏移时长
    private int timelen = 0;
      
    /**
     * Null unless a "data" key was read or setPIPSObjData was called; both serializers skip it
     * while it is null.
     */
    private PIPSObjData data;

    /**
     * Leaves id, uid, otype and data null and timelen at 0.
     */
    public PIPSObject(String tpid, String isid, int type, Date start, Date end) {
        this.tpid = tpid;
        this.isid = isid;
        this.type = type;
        this.starttime = start;
        this.endtime = end;
    }

    /**
     * Reads known keys in a fixed order (id, uid, isid, type, tpid, otype, stime, etime, timelen,
     * data), casting each value straight to its field type, so values must already be String,
     * Integer, Date or JSONObject. The first value of the wrong kind throws, the catch swallows
     * it, and the object keeps the fields set before that key and the defaults after it. Example:
     * {"id":"a","type":"3","tpid":"t"} sets id, fails the Integer cast on type, and leaves type -1
     * and tpid null.
     */
    public PIPSObject(Map tfisJSON) {
        try {
            if (tfisJSON.containsKey("id")) {
                this.id = (String)tfisJSON.get("id");
            }
            
            if (tfisJSON.containsKey("uid")) {
                this.uid = (String)tfisJSON.get("uid");
            } 
            
            if (tfisJSON.containsKey("isid")) {
                this.isid = (String)tfisJSON.get("isid");
            }                  

            if (tfisJSON.containsKey("type")) {
                // Unboxing into the int field means a "type" key holding null throws
                // NullPointerException here and ends the fill early, the same as a wrong type.
                this.type = (Integer)tfisJSON.get("type");
            }
            if (tfisJSON.containsKey("tpid")) {
                this.tpid = (String)tfisJSON.get("tpid");
            }
            if (tfisJSON.containsKey("otype")) {
                this.otype = (String) tfisJSON.get("otype");
            }
            if (tfisJSON.containsKey("stime")) {
                // The Date must already be parsed; a date string under "stime" fails this cast and
                // stops the fill.
                this.starttime = (Date)tfisJSON.get("stime");
            }
            if (tfisJSON.containsKey("etime")) {
                this.endtime = (Date)tfisJSON.get("etime");
            }  
            if (tfisJSON.containsKey("timelen")) {
                this.timelen = (Integer)tfisJSON.get("timelen");
            }   
            if (tfisJSON.containsKey("data")) {
                // The nested value must be a JSONObject, not a Map, because the JSONObject
                // constructor is the only one PIPSObjData has.
                this.data = new PIPSObjData((JSONObject) tfisJSON.get("data"));
            }            

        } catch (Exception ex) {
            // Failures only reach standard output, so the caller gets a partly filled object and
            // no sign that parsing stopped.
            System.out.println(ex.getMessage());;
        }
    }        
    
    /**
     * Same keys, order and partial-fill behaviour as the Map constructor, except that timelen is
     * read with getInt instead of a cast, and a "stime" or "etime" that is not a Date (JSON null)
     * is skipped.
     */
    public PIPSObject(JSONObject tfisJSON) {
        try {
            if (tfisJSON.has("id")) {
                this.id = (String)tfisJSON.get("id");
            }
            
            if (tfisJSON.has("uid")) {
                this.uid = (String)tfisJSON.get("uid");
            } 
            
            if (tfisJSON.has("isid")) {
                this.isid = (String)tfisJSON.get("isid");
            }                  

            if (tfisJSON.has("type")) {
                this.type = (Integer)tfisJSON.get("type");
            }
            if (tfisJSON.has("tpid")) {
                this.tpid = (String)tfisJSON.get("tpid");
            }
            if (tfisJSON.has("otype")) {
                this.otype = (String) tfisJSON.get("otype");
            }
            // instanceof is false for a missing key or any non-Date value, so such a stime is
            // skipped without a has check and without a cast failure.
            if (tfisJSON.opt("stime") instanceof Date) {
                this.starttime = (Date)tfisJSON.get("stime");
            }
            if (tfisJSON.opt("etime") instanceof Date) {
                this.endtime = (Date)tfisJSON.get("etime");
            }  
            
            if (tfisJSON.has("timelen")) {
                this.timelen = tfisJSON.getInt("timelen");
            }   
            if (tfisJSON.has("data")) {
                this.data = new PIPSObjData((JSONObject) tfisJSON.get("data"));
            }            

        } catch (Exception ex) {
            System.out.println(ex.getMessage());;
        }
    }        
    
    /**
     * Can return null; the caller gets the same payload object, so changes made through it show up
     * in later serializing.
     */
    public PIPSObjData getPIPSObjData() {
        return this.data;
    }
    
    /**
     * Replaces the whole payload; passing null drops "data" from both serializer outputs.
     */
    public void setPIPSObjData(PIPSObjData data) {
        this.data = data; 
    }
    
    /**
     * uid is read by both constructors but neither serializer writes it.
     */
    @Override
    public String getUId() {
        return this.uid;
    }

    @Override
    public void setUId(String value) {
        this.uid = value;
    }    
    
    @Override
    public String getTPID() {
        return this.tpid;
    }
    
    @Override
    public String getISID() {
        return this.isid;
    }

    @Override
    public void setISID(String isid) {
        this.isid = isid;
    }      

    @Override
    public int getTYPE() {
        return this.type;
    }

    @Override
    public Date getSTARTTIME() {
        return this.starttime;
    }

    @Override
    public Date getENDTIME() {
        return this.endtime;
    }

    @Override
    public void setSTARTTIME(Date start) {
        this.starttime = start;
    }

    @Override
    public void setENDTIME(Date end) {
        this.endtime = end;
    }

    public String getOTYPE() {
        return this.otype;
    }

    public void setOTYPE(String otype) {
        this.otype = otype;
    }    
    
    public void setID(String id) {
        this.id = id;
    }
    
    public String getID() {
        return this.id;
    }

    /**
     * Builds a map from the fields that are set, keeping Date values as Date objects and nesting
     * the payload as its own HashMap. Dates go under "starttime" and "endtime" rather than the
     * "stime" and "etime" keys the constructors read, and uid and timelen are not written, so the
     * result does not read back into the Map constructor as the same record. Any exception is
     * logged at SEVERE and null is returned instead of a partial map.
     */
    public final HashMap toHashMap() {
        HashMap obj = new HashMap();
        try {
            if (id!=null)obj.put("id", this.id);
            if (isid!=null)obj.put("isid", this.isid);
            if (tpid!=null)obj.put("tpid", this.tpid);
            // type > 0 leaves out both the -1 default and 0.
            if (type>0)obj.put("type", this.type);
            if (otype!=null)obj.put("otype", this.otype);
            if (starttime!=null)obj.put("starttime", this.starttime);
            if (endtime!=null)obj.put("endtime", this.endtime);
            // If the payload's own toHashMap fails it returns null, and that null is stored as the
            // value of "data".
            if (data!=null)obj.put("data", this.data.toHashMap());
            return obj;
        } catch (Exception ex) {
            Logger.getLogger(PIPSObject.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }  
    
    /**
     * Writes the same keys under the same guards as toHashMap, with the payload as a JSONObject.
     * Only JSONException is caught, logged and turned into a null return; other runtime exceptions
     * reach the caller.
     */
    public final JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            if (id!=null)obj.put("id", this.id);
            if (isid!=null)obj.put("isid", this.isid);
            if (tpid!=null)obj.put("tpid", this.tpid);
            if (type>0)obj.put("type", this.type);
            if (otype!=null)obj.put("otype", this.otype);
            
            SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (starttime!=null)obj.put("starttime", this.starttime);
            if (endtime!=null)obj.put("endtime", this.endtime);
            if (data!=null)obj.put("data", this.data.toJSONObject());
            return obj;
        } catch (JSONException ex) {
            Logger.getLogger(PIPSObject.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }      

    /**
     * Defaults to 0; read by both constructors, through a cast in the Map one and getInt in the
     * JSONObject one.
     */
    public int getTimelen() {
        return timelen;
    }

    public void setTimelen(int timelen) {
        this.timelen = timelen;
    }

    /**
     * pips data
     */
    
    public class PIPSObjData {
    
        /**
         * 原名
         */
        private String  inhertitle;

        /**
         * 自定义名
         */
        private String  localtitle;

        /**
         * 标签
         */
        private String  infocat;

        /**
         * 版本
         */
        private String  version;

        /**
         * 序列号
         */
        private Integer  serialno;

        /**
         * 时间
         */
        private Date     commemortime;

        /**
         * 有效期
         */
        private Date     effecttime;

        /**
         * 过期时间
         */
        private Date     expiretime;

        /**
         * 处理开始时间
         */
        private Date     procstarttime;

        /**
         * 处理结束时间
         */
        private Date     procendtime;

        /**
         * 关联用户
         */
        private String  destpersonname;

        /**
         * 备注
         */
        private String  dcontent;

        /**
         * 文件名
         */
        private String  filename;
        
        /**
         * 信息源信息
         */
        private InfoSource source;
        /**
         * These are Integer rather than int, so a missing key leaves them null and both
         * serializers then leave them out, while the outer timelen always has a value.
         */
        private Integer beforetimelen;
        private Integer aftertimelen;
        private String labeladdress;

        /**
         * The constructor builds a source only when a "source" key is present, so this is null
         * otherwise.
         */
        public InfoSource getSource() {
            return source;
        }

        public void setSource(InfoSource source) {
            this.source = source;
        }                
        
        /**
         * Fills fields in the order written, with the same cast-and-stop rule as the outer
         * constructors: the first value of the wrong kind, such as a string serialno or a string
         * date, ends parsing and every later key stays unset. Errors only go to standard output.
         */
        public PIPSObjData(JSONObject tfisJSON) {
            try {                
                if (tfisJSON.has("inhertitle")) {
                    this.inhertitle = (String)tfisJSON.get("inhertitle");
                }

                if (tfisJSON.has("localtitle")) {
                    this.localtitle = (String)tfisJSON.get("localtitle");
                }
                if (tfisJSON.has("infocat")) {
                    this.infocat = (String)tfisJSON.get("infocat");
                }
                if (tfisJSON.has("version")) {
                    this.version = (String)tfisJSON.get("version");
                }
                if (tfisJSON.has("serialno")) {
                    this.serialno = (Integer)tfisJSON.get("serialno");
                }                
                if (tfisJSON.has("destpersonname")) {
                    this.destpersonname = (String)tfisJSON.get("destpersonname");
                }           
                if (tfisJSON.has("dcontent")) {
                    this.dcontent = (String)tfisJSON.get("dcontent");
                }
                if (tfisJSON.has("filename")) {
                    this.filename = (String)tfisJSON.get("filename");
                }
                if (tfisJSON.has("commemortime")) {
                    this.commemortime = (Date)tfisJSON.get("commemortime");
                }      
                if (tfisJSON.has("effecttime")) {
                    this.effecttime = (Date)tfisJSON.get("effecttime");
                }
                if (tfisJSON.has("expiretime")) {
                    this.expiretime = (Date)tfisJSON.get("expiretime");
                }                 
                if (tfisJSON.has("procstarttime")) {
                    this.procstarttime = (Date)tfisJSON.get("procstarttime");
                }
                if (tfisJSON.has("procendtime")) {
                    this.procendtime = (Date)tfisJSON.get("procendtime");
                }         
                if (tfisJSON.has("source")) {
                    // The "source" value must be a JSONObject; srcId, srcChannel and srcType are
                    // then read with the opt getters rather than get.
                    JSONObject obj = (JSONObject) tfisJSON.get("source");
                    
                    source = new InfoSource(obj.optString("srcId"), obj.optString("srcChannel"),obj.optInt("srcType"));  
                    if(obj.has("srcData")) {
                        //{"isPastAnchor":false}
                        JSONObject js = obj.optJSONObject("srcData");
                        // Only isPastAnchor is copied into the map handed to setSrcData; any other
                        // key inside srcData is not carried over.
                        Map srcData = new HashMap();
                        srcData.put("isPastAnchor",  js.get("isPastAnchor"));
                        source.setSrcData(srcData);
                    }
                }      

                if(tfisJSON.has("beforetimelen")){
                    this.beforetimelen = tfisJSON.getInt("beforetimelen");
                }

                if(tfisJSON.has("aftertimelen")){
                   this.aftertimelen = tfisJSON.getInt("aftertimelen"); 
                }

                if(tfisJSON.has("labeladdress")){
                    // A JSON null labeladdress becomes an empty string instead of staying null, so
                    // both serializers still write the key.
                    this.labeladdress = tfisJSON.isNull("labeladdress")?"":tfisJSON.optString("labeladdress");
                }                

            } catch (Exception ex) {
                System.out.println(ex.getMessage());;
            }
        }    
        
        public String getInhertitle() {
            return this.inhertitle;
        }

        public void setInhertitle(String value) {
            this.inhertitle= value;
        }

        public String getLocaltitle() {
            return this.localtitle;
        }

        public void setLocaltitle(String value) {
            this.localtitle= value;
        }

        public String getInfocat() {
            return this.infocat;
        }

        public void setInfocat(String value) {
            this.infocat= value;
        }


        public String getVersion() {
            return this.version;
        }

        public void setVersion(String value) {
            this.version= value;
        }

        public Integer getSerialno() {
            return this.serialno;
        }

        public void setSerialno(Integer value) {
            this.serialno= value;
        }

        /**
         * Payload Date fields stay Date objects in both the map and the JSON output; nothing here
         * formats them as text.
         */
        public Date getCommemortime() {
            return this.commemortime;
        }

        public void setCommemortime(Date value) {
            this.commemortime= value;
        }

        public Date getEffecttime() {
            return this.effecttime;
        }

        public void setEffecttime(Date value) {
            this.effecttime= value;
        }

        public Date getExpiretime() {
            return this.expiretime;
        }

        public void setExpiretime(Date value) {
            this.expiretime= value;
        }

        public Date getProcstarttime() {
            return this.procstarttime;
        }

        public void setProcstarttime(Date value) {
            this.procstarttime= value;
        }

        public Date getProcendtime() {
            return this.procendtime;
        }

        public void setProcendtime(Date procendtime) {
            this.procendtime = procendtime;
        }

        public String getDestpersonname() {
            return this.destpersonname;
        }

        public void setDestpersonname(String value) {
            this.destpersonname= value;
        }

        public String getDcontent() {
            return this.dcontent;
        }

        public void setDcontent(String value) {
            this.dcontent= value;
        }

        public String getFilename() {
            return this.filename;
        }

        public void setFilename(String value) {
            this.filename= value;
        }

        /**
         * Writes each field that is set under the same key the constructor reads it from. The
         * source goes in as the InfoSource object itself, while toJSONObject expands it. Any
         * exception is logged and null is returned, which the outer toHashMap then stores under
         * "data".
         */
        public final HashMap toHashMap() {
            HashMap obj = new HashMap();
            try {
                if (this.inhertitle!=null)obj.put("inhertitle", this.inhertitle);
                if (this.localtitle!=null)obj.put("localtitle", this.localtitle);
                if (this.infocat!=null)obj.put("infocat", this.infocat);
                if (this.version!=null)obj.put("version", this.version);
                if (this.serialno!=null)obj.put("serialno", this.serialno);
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                if (commemortime!=null)obj.put("commemortime", this.commemortime);
                if (effecttime!=null)obj.put("effecttime", this.effecttime);
                if (expiretime!=null)obj.put("expiretime", this.expiretime);
                if (procstarttime!=null)obj.put("procstarttime", this.procstarttime);
                if (procendtime!=null)obj.put("procendtime", this.procendtime);
                if (destpersonname!=null)obj.put("destpersonname", this.destpersonname);
                if (dcontent!=null)obj.put("dcontent", this.dcontent);
                if (filename!=null)obj.put("filename", this.filename);      
                if (beforetimelen!=null)obj.put("beforetimelen", this.beforetimelen);      
                if (aftertimelen!=null)obj.put("aftertimelen", this.aftertimelen);
                if (labeladdress!=null)obj.put("labeladdress", this.labeladdress);
                if (source!=null)obj.put("source", this.source);
                return obj;
            } catch (Exception ex) {
                Logger.getLogger(PIPSObjData.class.getName()).log(Level.SEVERE, null, ex);
            }
            return null;
        }  

        /**
         * Same keys and null guards as toHashMap; only JSONException is caught and turned into a
         * null return.
         */
        public final JSONObject toJSONObject() {
            JSONObject obj = new JSONObject();
            try {
                if (this.inhertitle!=null)obj.put("inhertitle", this.inhertitle);
                if (this.localtitle!=null)obj.put("localtitle", this.localtitle);
                if (this.infocat!=null)obj.put("infocat", this.infocat);
                if (this.version!=null)obj.put("version", this.version);
                if (this.serialno!=null)obj.put("serialno", this.serialno);
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                if (commemortime!=null)obj.put("commemortime", this.commemortime);
                if (effecttime!=null)obj.put("effecttime", this.effecttime);
                if (expiretime!=null)obj.put("expiretime", this.expiretime);
                if (procstarttime!=null)obj.put("procstarttime", this.procstarttime);
                if (procendtime!=null)obj.put("procendtime", this.procendtime);
                if (destpersonname!=null)obj.put("destpersonname", this.destpersonname);
                if (dcontent!=null)obj.put("dcontent", this.dcontent);
                if (filename!=null)obj.put("filename", this.filename);    
                if (beforetimelen!=null)obj.put("beforetimelen", this.beforetimelen);      
                if (aftertimelen!=null)obj.put("aftertimelen", this.aftertimelen);
                if (labeladdress!=null)obj.put("labeladdress", this.labeladdress);
                // The source goes in as its JSON form, as abilityinfo holds it, so a stored row reads back as the JSONObject the constructor takes.
                if (source!=null)obj.put("source", new JSONObject().put("srcId", source.getSrcId()).put("srcChannel", source.getSrcChannel())
                        .put("srcType", source.getSrcType()).put("abilityType", source.getAbilityType()).put("srcData", source.getSrcData()));
                return obj;
            } catch (JSONException ex) {
                Logger.getLogger(PIPSObjData.class.getName()).log(Level.SEVERE, null, ex);
            }
            return null;
        }    

        /**
		 * @return the beforetimelen
		 */
		public Integer getBeforetimelen() {
			// Null when the constructor input had no "beforetimelen" key and no setter has run
			// since.
			return beforetimelen;
		}

		/**
		 * @param beforetimelen the beforetimelen to set
		 */
		public void setBeforetimelen(Integer beforetimelen) {
			this.beforetimelen = beforetimelen;
		}


		/**
		 * @return the aftertimelen
		 */
		public Integer getAftertimelen() {
			// Null when the constructor input had no "aftertimelen" key and no setter has run
			// since.
			return aftertimelen;
		}

		/**
		 * @param aftertimelen the aftertimelen to set
		 */
		public void setAftertimelen(Integer aftertimelen) {
			this.aftertimelen = aftertimelen;
		}

		/**
		 * @return the labeladdress
		 */
		public String getLabeladdress() {
			// An empty string here is either set on purpose or a JSON null that the constructor
			// turned into an empty string.
			return labeladdress;
		}

		/**
		 * @param labeladdress the labeladdress to set
		 */
		public void setLabeladdress(String labeladdress) {
			// Setting null leaves labeladdress out of both serializer outputs.
			this.labeladdress = labeladdress;
		}
    }        
    
}
