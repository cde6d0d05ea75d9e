/*
 * Plain data holder for a template: three strings (basename, name, ver) and eight typed lists of
 * template parts, each with a getter and a setter. No method here reads another field or checks
 * any input, so the object only stores and hands back what callers give it.
 */
package com.dordenia.app.explorer.data.istpl;

import java.util.ArrayList;
import java.util.List;

public class Istemplate {
    private String basename;
    private String name;
    private String ver;
    /**
     * Each list starts as an empty ArrayList, so its getter returns a non-null list until a setter
     * is given null.
     */
    private  List<Propertytpl> propertytples=new ArrayList<Propertytpl>();
    private  List<Mainstructtpl> mainstructtples=new ArrayList<Mainstructtpl>();
    private  List<Relationtpl> relationtples=new ArrayList<Relationtpl>();
    private  List<Sharerecordtpl> sharerecordtples=new ArrayList<Sharerecordtpl>();
    private  List<Userecordtpl> userecordtples=new ArrayList<Userecordtpl>();
    private  List<Travelrecordtpl> travelrecordtples=new ArrayList<Travelrecordtpl>();
    private  List<Islisttpl> islisttples=new ArrayList<Islisttpl>();
    private  List<Annotationtpl> annotationtples=new ArrayList<Annotationtpl>();


    public String getBasename() {
        return basename;
    }
    public void setBasename(String basename) {
        this.basename = basename;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getVer() {
        return ver;
    }
    public void setVer(String ver) {
        this.ver = ver;
    }
    /**
     * The getters return the stored list itself, not a copy, so a caller that adds to or removes
     * from it changes this template directly.
     */
    public List<Propertytpl> getPropertytples() {
        return propertytples;
    }
    /**
     * The setters keep the reference they are given without copying it, so later changes to the
     * caller's list show up here, and passing null makes the matching getter return null.
     */
    public void setPropertytples(List<Propertytpl> propertytples) {
        this.propertytples = propertytples;
    }
    public List<Mainstructtpl> getMainstructtples() {
        return mainstructtples;
    }
    public void setMainstructtples(List<Mainstructtpl> mainstructtples) {
        this.mainstructtples = mainstructtples;
    }
    public List<Relationtpl> getRelationtples() {
        return relationtples;
    }
    public void setRelationtples(List<Relationtpl> relationtples) {
        this.relationtples = relationtples;
    }
    public List<Sharerecordtpl> getSharerecordtples() {
        return sharerecordtples;
    }
    public void setSharerecordtples(List<Sharerecordtpl> sharerecordtples) {
        this.sharerecordtples = sharerecordtples;
    }
    public List<Userecordtpl> getUserecordtples() {
        return userecordtples;
    }
    public void setUserecordtples(List<Userecordtpl> userecordtples) {
        this.userecordtples = userecordtples;
    }
    public List<Travelrecordtpl> getTravelrecordtples() {
        return travelrecordtples;
    }
    public void setTravelrecordtples(List<Travelrecordtpl> travelrecordtples) {
        this.travelrecordtples = travelrecordtples;
    }
    public List<Islisttpl> getIslisttples() {
        return islisttples;
    }
    public void setIslisttples(List<Islisttpl> islisttples) {
        this.islisttples = islisttples;
    }
    public List<Annotationtpl> getAnnotationtples() {
        return annotationtples;
    }
    public void setAnnotationtples(List<Annotationtpl> annotationtples) {
        this.annotationtples = annotationtples;
    }


}
