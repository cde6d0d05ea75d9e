/*
 * Packs an InfoSnippet into a zip archive and rebuilds one from such an archive. Packing writes
 * the snippet's unstructured content, when its template enables it, as unstruct.<dformat>, and its
 * JSON form as one serialized String in struct.dat, inside a fresh temp folder; it then zips that
 * folder to the target path. Unpacking extracts the archive into another temp folder and reads
 * struct.dat through a stream that resolves only String. It converts the JSON back to an entity
 * and points UnstruData at the extracted file. Every temp folder is recorded and stays on disk
 * until deleteTempFiles is called, so that call must come after the extracted content is no longer
 * used.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.ZipUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.sysplat.common.tool.os.OsTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * iswp、isw文件压缩、解压模块
 *
 */
public class OIsFilePackageResolver {
    /**
     * Each temp folder created by packageToFile or either resolveToInfoSnippet is appended here.
     * deleteTempFiles removes them all and empties the list, so one resolver instance can collect
     * folders across many calls.
     */
    private List<String> tempFilePathList = new ArrayList<String>();

    public OIsFilePackageResolver() {
    }

    /**
     * 压缩InfoSnippet到压缩文件
     * @param info
     * @param filepath
     */

    public void packageToFile(InfoSnippet info, String filepath) {
        // Packing works on the object returned by clone(); a CloneNotSupportedException is only
        // logged, and is then stays null.
        InfoSnippet is = null;
        try {
            is = (InfoSnippet) info.clone();
        } catch (CloneNotSupportedException ex) {
            Logger.getLogger(OIsFilePackageResolver.class.getName()).log(Level.SEVERE, null, ex);
        }
        //初始化临时文件目录
        String tempFilePath = Utils.TEMP_DIR + System.currentTimeMillis() + File.separator;
        // The folder name is the current millisecond count under Utils.TEMP_DIR, followed by a
        // separator; struct.dat and any unstruct file are written straight into it.
        File tempFile = new File(tempFilePath);
        if (!tempFile.exists()) {
            tempFile.mkdir();
        }
        this.tempFilePathList.add(tempFilePath);
        //写入非结构化内容
        if (InfoSnippetHelper.isEnableUnstrucData(is.getIstemplate())) {
            // The extension comes from the mainstruct "dformat" entry, so a format of pdf gives
            // unstruct.pdf. The resolve methods rebuild the same name from the restored mainstruct
            // to find the file again.
            String unstructPath = tempFilePath + "unstruct." + is.getMainstruct().get("dformat");
            UnstruData unstruData = is.getUnstruData();
            // An existing UnstruData file path wins and that file is copied as is. Otherwise the
            // raw bytes in mainstruct "dcontent" are written out by
            // OISEditorProcessor.loadUnstruData together with the time-period ID. With neither, no
            // unstruct file is written, and unpacking later falls back to a default UnstruData.
            if (unstruData != null && unstruData.getPath() != null) {
                try {
                    OFileTool.copyFile(new File(unstruData.getPath()), new File(unstructPath));
                } catch (IOException ex) {
                    OriLog.getLogger(getClass()).error(ex.getMessage());
                }
            } else {
                Object dcontent = is.getMainstruct().get("dcontent");
                if (dcontent != null) {
                    byte[] unstrucByte = (byte[]) dcontent;
                    String tpid = InfoSnippetHelper.getTimeperiodId(is);
                    OISEditorProcessor.loadUnstruData(unstrucByte, unstructPath, tpid);
                }
            }
        }
        //写入结构化内容
        try {
            // struct.dat holds one Java-serialized String containing the snippet's JSON, which is
            // the only shape the resolve methods turn back into a snippet.
            String structPath = tempFilePath + "struct.dat";
            //写入结构化对象
            FileOutputStream outStream = new FileOutputStream(structPath);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(outStream);
            //依据归档时间，对经历进行降序排列，找到最新的经历，并设置配送途径
            List<TravelRecord> records = is.getTravelrecords();
            // Sorts newest archive time first. If t1 was archived earlier than t2,
            // archivedtime2.compareTo(archivedtime1) is positive and t2 goes ahead. A record with
            // a null archive time compares equal to any other.
            Comparator byArchivedTime = new Comparator() {
                public int compare(Object o1, Object o2) {
                    TravelRecord t1 = (TravelRecord) o1;
                    TravelRecord t2 = (TravelRecord) o2;
                    Date archivedtime1 = t1.getArchivedtime();
                    Date archivedtime2 = t2.getArchivedtime();
                    if (archivedtime1 != null && archivedtime2 != null) {
                        return (archivedtime2.compareTo(archivedtime1));
                    }
                    return 0;
                }
            };

            // Sorting reorders the list that getTravelrecords returns, so the JSON written below
            // lists the records newest first.
            Collections.sort(records, byArchivedTime);
            //找到第一条配送时间不存在的经历，设置配送时间和途径
            for (int i = 0; i < records.size(); i++) {
                TravelRecord record = records.get(i);
                // Only the first record without a delivery time, in newest-first order, gets the
                // current time and the OS version as its channel. The break leaves any later ones
                // unstamped, and records that already have a delivery time are never changed.
                if (record.getDeliverytime() == null) {
                    record.setDeliverytime(new Date());
                    record.setDeliverychannel(OsTool.getOsVersion());
                    break;
                }
            }
            //写入快照
            LDataConverter converter = new LDataConverter();
            // LDataConverter turns the entity into JSON, and its text is written as a single
            // object, which matches the instanceof String checks on the read side.
            objectOutputStream.writeObject(converter.EntityToJson(is).toString());
            //关闭文件
            outStream.close();
        } catch (Exception e) {
            OriLog.getLogger(this.getClass()).error(e.getMessage());
        }
        //格式转换：写入文件
        try {
            // Zips the whole temp folder, struct.dat plus any unstruct file, into filepath; the
            // folder itself remains until deleteTempFiles. Failures are logged, and the method
            // returns normally.
            ZipUtils.zipFiles(tempFilePath, filepath);
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(ex.getMessage());
        }
    }


    /**
     * Rebuilds a snippet on top of a fresh one initialised from the template at percpath.
     * transStringToInfoSnippet then copies the file's data into it, guided by that template's
     * mainstruct definitions.
     */
    public InfoSnippet resolveToInfoSnippet(String percpath, String filepath) {
        //初始化临时文件目录
        String tempFilePath = Utils.TEMP_DIR + System.currentTimeMillis() + File.separator;
        File tempFile = new File(tempFilePath);
        if (!tempFile.exists()) {
            tempFile.mkdir();
        }
        this.tempFilePathList.add(tempFilePath);
        // Because this runs before unzipping, a failed extraction or read still returns a snippet
        // initialised from the template rather than null.
        InfoSnippet destInfo = OISEditorProcessor.initInfoSnippet(percpath);
        //解压文件
        try {
            ZipUtils.unZipFiles(tempFilePath, filepath);
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(ex.getMessage());
        }
        //读取结构化内容，并设置Info
        try {
            String structPath = tempFilePath + "struct.dat";
            FileInputStream structReader = new FileInputStream(structPath);
            // Any non-String class in struct.dat fails the read with an InvalidClassException; the
            // catch below logs it, and destInfo keeps its template values.
            ObjectInputStream objectInputStream = createStructInputStream(structReader);
            Object isobj = objectInputStream.readObject();
            if (isobj instanceof String) {
                transStringToInfoSnippet((String) isobj, destInfo);
            }
            structReader.close();
        } catch (Exception e) {
            OriLog.getLogger(this.getClass()).error(e.getMessage());
        }
        //设置非结构化内容
        if (InfoSnippetHelper.isEnableUnstrucData(destInfo.getIstemplate())) {
            // Looks for the unstruct.<dformat> name that packageToFile writes, using dformat as it
            // stands after the file's mainstruct has been copied in.
            String unstructPath = tempFilePath + "unstruct." + destInfo.getMainstruct().get("dformat");
            File ufile = new File(unstructPath);
            //判断非结构化内容文件是否存在
            if (ufile.exists()) {
                // The file is kept only if its lower-cased extension matches the types the
                // template enables, as judged by InfoSnippetHelper.isFormatMatch. A mismatch and a
                // missing file both get OISEditorTool's default UnstruData.
                String dformat = InfoSnippetHelper.getEnableUnstrucTypes(destInfo.getIstemplate());
                String extname = OFileTool.getExtensionName(unstructPath).toLowerCase();
                //验证格式是否存在和模版中定义的格式一致
                if (InfoSnippetHelper.isFormatMatch(dformat, extname)) {
                    UnstruData unstrcData = new UnstruData();
                    unstrcData.setFormat((String) destInfo.getMainstruct().get("dformat"));
                    unstrcData.setSize(OFileTool.getFileSize(unstructPath));
                    // This path points into the temp folder, so it stays valid only until
                    // deleteTempFiles runs.
                    unstrcData.setPath(unstructPath);
                    destInfo.setUnstruData(unstrcData);
                    //如果格式不一致，清除非结构化内容
                } else {
                    destInfo.setUnstruData(OISEditorTool.createDefaultUnstruData(destInfo));
                }
                //如果非结构化内容文件不存在,移除InfoSnippet 的非结构化表述,清除非结构化内容
            } else {
                destInfo.setUnstruData(OISEditorTool.createDefaultUnstruData(destInfo));
            }
        }
        return destInfo;
    }


    /**
     * Rebuilds a snippet from the archive alone: the JSON is converted straight into the entity,
     * and a template is looked up afterwards only if the JSON carried none.
     */
    public InfoSnippet resolveToInfoSnippet(String filepath) {
        //初始化临时文件目录
        String tempFilePath = Utils.TEMP_DIR + System.currentTimeMillis() + File.separator;
        File tempFile = new File(tempFilePath);
        if (!tempFile.exists()) {
            tempFile.mkdir();
        }
        this.tempFilePathList.add(tempFilePath);
        //解压文件
        try {
            ZipUtils.unZipFiles(tempFilePath, filepath);
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(ex.getMessage());
        }
        //读取结构化内容，并设置Info
        InfoSnippet destInfo = null;
        try {
            String structPath = tempFilePath + "struct.dat";
            FileInputStream structReader = new FileInputStream(structPath);
            ObjectInputStream objectInputStream = createStructInputStream(structReader);
            Object isobj = objectInputStream.readObject();
            if (isobj instanceof String) {
                JSONObject object = new JSONObject(isobj.toString());
                JDataConverter converter = new JDataConverter();
                Object obj = converter.JsonToEntity(object, InfoSnippet.class);
                // A conversion that yields no InfoSnippet ends the method with null at once.
                if (obj == null || !(obj instanceof InfoSnippet)) {
                    return null;
                }
                destInfo = (InfoSnippet) obj;
            }
            structReader.close();
            //如果模版为空,设置percPath，获取并设置Istemplate
            if (destInfo.getIstemplate() == null) {
                // Without a template, the "inhertitle" property serves as the template path: it is
                // used both to fetch the Istemplate and as percpath.
                String percpath = destInfo.getProperty().get("inhertitle").toString();
                Istemplate infoSnippetFormat = OISEditorProcessor.getInfoSnippetFormat("", percpath);
                destInfo.setIstemplate(infoSnippetFormat);
                destInfo.setPercpath(percpath);
            }
            //设置非结构化内容
            if (InfoSnippetHelper.isEnableUnstrucData(destInfo.getIstemplate())) {
                // Same unstructured-file check as the other overload: the file is kept only when
                // it exists and its extension matches the template's enabled types, otherwise a
                // default UnstruData is set.
                String unstructPath = tempFilePath + "unstruct." + destInfo.getMainstruct().get("dformat");
                File ufile = new File(unstructPath);
                //判断非结构化内容文件是否存在
                if (ufile.exists()) {
                    String dformat = InfoSnippetHelper.getEnableUnstrucTypes(destInfo.getIstemplate());
                    String extname = OFileTool.getExtensionName(unstructPath).toLowerCase();
                    //验证格式是否存在和模版中定义的格式一致
                    if (InfoSnippetHelper.isFormatMatch(dformat, extname)) {
                        UnstruData unstrcData = new UnstruData();
                        unstrcData.setFormat((String) destInfo.getMainstruct().get("dformat"));
                        unstrcData.setSize(OFileTool.getFileSize(unstructPath));
                        unstrcData.setPath(unstructPath);
                        destInfo.setUnstruData(unstrcData);
                        //如果格式不一致，清除非结构化内容
                    } else {
                        destInfo.setUnstruData(OISEditorTool.createDefaultUnstruData(destInfo));
                    }
                    //如果非结构化内容文件不存在,移除InfoSnippet 的非结构化表述,清除非结构化内容
                } else {
                    destInfo.setUnstruData(OISEditorTool.createDefaultUnstruData(destInfo));
                }
            }
        } catch (Exception e) {
            OriLog.getLogger(this.getClass()).error(e.getMessage());
        }
        return destInfo;
    }


    /**
     * 释放资源司，清理临时文件
     */
    public void deleteTempFiles() {
        // Deletes each recorded folder, including those that hold UnstruData files returned by the
        // resolve methods. Clearing the list afterwards makes a second call do nothing.
        for (int i = 0; i < this.tempFilePathList.size(); i++) {
            OFileTool.deleteDirectory(this.tempFilePathList.get(i));
        }
        this.tempFilePathList.clear();
    }


    /**
     * 创建结构化内容读取流，仅接受字符串内容
     */
    private static ObjectInputStream createStructInputStream(InputStream in) throws IOException {
        // resolveClass lets through only a descriptor named java.lang.String and throws
        // InvalidClassException for any other, and resolveProxyClass refuses every proxy, so any
        // other class named in the stream fails the read.
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "unexpected class in struct data");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("proxy", "unexpected class in struct data");
            }
        };
    }


    /**
     * 转换字符串到InfoSnippet,主要用于iswp的再解析
     *
     * @param isobj
     */
    private void transStringToInfoSnippet(String isobj, InfoSnippet destInfo) {
        try {
            JSONObject object = new JSONObject(isobj);
            JDataConverter converter = new JDataConverter();
            Object obj = converter.JsonToEntity(object, InfoSnippet.class);
            // If the JSON does not convert to an InfoSnippet, destInfo is left as it was
            // initialised.
            if (obj == null || !(obj instanceof InfoSnippet)) {
                return;
            }
            InfoSnippet srcInfo = (InfoSnippet) obj;
            //结构化内容写入
            OISEditorTool.transferMainstruct(srcInfo.getMainstruct(),
                    destInfo.getMainstruct(), destInfo.getIstemplate().getMainstructtples());
            //经历写入
            destInfo.setTravelrecords(srcInfo.getTravelrecords());
            //解析注释
            List<Annotation> annos = srcInfo.getAnnotations();
            if (annos != null && !annos.isEmpty()) {
                for (int i = 0; i < annos.size(); i++) {
                    // Only annotations whose type equals AssignType.USER are copied; annotations
                    // with any other type or a null type are skipped.
                    if (annos.get(i).getType() != null && annos.get(i).getType().equals(AssignType.USER)) {
                        destInfo.putAnnotation(annos.get(i));
                    }
                }
            }
            //如果编辑器中存在开始结束时间，并且两者一致的兼容处理
            Date stime = (Date) InfoSnippetHelper.getFieldData("procstarttime", destInfo);
            Date etime = (Date) InfoSnippetHelper.getFieldData("procendtime", destInfo);
            // When both process times exist and OriDate.dateDiff in unit 12 reports less than 1
            // between them, the end becomes the start plus 60 of that unit. For example, a start
            // equal to the end gives a difference of 0 and triggers the shift.
            if (stime != null && etime != null && OriDate.dateDiff(stime, etime, 12) < 1L) {
                etime = OriDate.dateAdd(stime, 12, 60);
                MainStruct etimeStruct = InfoSnippetHelper.getMainStruct(
                        "procendtime", destInfo.getMainstruct());
                // The new end time is written only into the MainStruct entry that holds
                // procendtime; if none is found, the adjusted time is dropped.
                if (etimeStruct != null) {
                    etimeStruct.put("procendtime", etime);
                }
            }
            //挂起标志
            destInfo.getMainstruct().put("processmark", false);
            //解析本地标题
            if (srcInfo.getProperty() != null && !srcInfo.getProperty().isEmpty()) {
                // The inhertitle property names the source template. If it resolves, the local
                // title is handled from the full source snippet; otherwise it comes from the raw
                // property map. A snippet without properties gets the localized
                // "ISEditor_ODiaryPane_Notitle" string.
                String inhertitle = srcInfo.getProperty().get("inhertitle").toString();
                //结构化模版
                Istemplate istpl = OISEditorProcessor.getInfoSnippetFormat("", inhertitle);
                if (istpl != null) {
                    srcInfo.setIstemplate(istpl);
                    OISEditorTool.handleLocalTitle(srcInfo, destInfo);
                } else {
                    OISEditorTool.handleLocalTitle(srcInfo.getProperty(), destInfo);
                }
            } else {
                OISEditorTool.handleLocalTitle(
                        UIAdapterUtil.getInstance().getLocalString("ISEditor_ODiaryPane_Notitle"), destInfo);
            }
        } catch (Exception ex) {
            // A failure midway is logged and leaves destInfo with whatever was copied before it.
            OriLog.getLogger(this.getClass()).error(ex.getMessage());
        }
    }
}
