/*
 * Turns rows imported from a contact CSV into info snippets for an address-book category.
 * contactToIS builds one template snippet for the target path and label, then hands each row to
 * transContact, which clones the template and copies the row's fields into the clone's main
 * struct. Rows whose path lies outside the address-book category, or whose relevant fields are all
 * empty, give null and are left out of the result. Which fields are copied, and whether email,
 * address and phone go in as plain values or into nested maps keyed work, personal and family,
 * depends on substrings of the path.
 */
package com.dordenia.app.explorer.percept.importcontact.util;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.percept.importcontact.comp.model.EmailCsvEntity;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 联系人转换为信息切片
 */
public class TransContactToIs {
    public static Logger log = OriLog
            .getLogger(TransContactToIs.class);

    /**
     * Writes into the object returned by newInfo.clone() rather than into newInfo itself, and
     * returns it. Null comes back when the category check fails or when none of the fields checked
     * for the path has a value.
     */
    public static InfoSnippet transContact(InfoSnippet newInfo,String path,EmailCsvEntity emailCsvEntity){
        // 通过path区分联系人类型
        InfoSnippet info=null;
        try {
            info = (InfoSnippet) newInfo.clone();
            MainStruct mainStruct = info.getMainstruct();
            // The interface path is translated first because the category check below works on the
            // database form.
            String infoPath = OISEditorTool.translatePath(path); // 界面path转换成数据库path
            String serviceCode = PercNodeHelper.getParentName(infoPath);
            // Only snippets whose database path has 信息类别-通讯录 as parent are converted; any other
            // parent returns null for every row, so contactToIS then returns an empty list.
            if (!serviceCode.equals("信息类别-通讯录")) {
                return null;
            }
            // The 小朋友信息 test comes first, so a path containing both markers takes this branch.
            // Example: a row with only a work email under this path returns null, because work
            // email is not among the fields checked here.
            if (path.contains("小朋友信息")) {
                // Birthday counts when it is merely non-null, while the text fields must also be
                // non-empty.
                if ((emailCsvEntity.getName() != null && !emailCsvEntity.getName().equals("")) ||
                (emailCsvEntity.getPinyin() != null && !emailCsvEntity.getPinyin().equals("")) ||
                (emailCsvEntity.getBirthday() != null) ||
                (emailCsvEntity.getGender() != null && !emailCsvEntity.getGender().equals("")) ||
                (emailCsvEntity.getCompany() != null && !emailCsvEntity.getCompany().equals("")) ||
                (emailCsvEntity.getRemark() != null && !emailCsvEntity.getRemark().equals(""))||
                (emailCsvEntity.getHomeAddress() != null && !emailCsvEntity.getHomeAddress().equals(""))||
                (emailCsvEntity.getHomePhone() != null && !emailCsvEntity.getHomePhone().equals(""))
                ) {
                    // Once any one field has a value, every listed field is written, including the
                    // null or empty ones.
                    mainStruct.put("protagonist",emailCsvEntity.getName());
                    mainStruct.put("pinyin",emailCsvEntity.getPinyin());
                    mainStruct.put("birthday",emailCsvEntity.getBirthday());
                    mainStruct.put("gender",emailCsvEntity.getGender());
                    mainStruct.put("affiorganization",emailCsvEntity.getCompany());
                    mainStruct.put("note",emailCsvEntity.getRemark());
                    mainStruct.put("physiaddress",emailCsvEntity.getHomeAddress());
                    mainStruct.put("telephoneno",emailCsvEntity.getHomePhone());
                }else{
                    return null;
                }
            }else if (path.contains("物品维护联系")){
                if ((emailCsvEntity.getName() != null && !emailCsvEntity.getName().equals("")) ||
                        (emailCsvEntity.getPinyin() != null && !emailCsvEntity.getPinyin().equals("")) ||
                        (emailCsvEntity.getGender() != null && !emailCsvEntity.getGender().equals("")) ||
                        (emailCsvEntity.getCompany() != null && !emailCsvEntity.getCompany().equals("")) ||
                        (emailCsvEntity.getPosition() != null && !emailCsvEntity.getPosition().equals("")) ||
                        (emailCsvEntity.getMobilePhone() != null && !emailCsvEntity.getMobilePhone().equals("")) ||
                        (emailCsvEntity.getRemark() != null && !emailCsvEntity.getRemark().equals(""))||
                        (emailCsvEntity.getWorkEmail() != null && !emailCsvEntity.getWorkEmail().equals(""))||
                        (emailCsvEntity.getWorkAddress() != null && !emailCsvEntity.getWorkAddress().equals(""))||
                        (emailCsvEntity.getWorkPhone() != null && !emailCsvEntity.getWorkPhone().equals(""))
                    ) {
                        mainStruct.put("protagonist",emailCsvEntity.getName());
                        mainStruct.put("pinyin",emailCsvEntity.getPinyin());
                        mainStruct.put("gender",emailCsvEntity.getGender());
                        mainStruct.put("affiorganization",emailCsvEntity.getCompany());
                        mainStruct.put("position",emailCsvEntity.getPosition());
                        mainStruct.put("mobilephoneno",emailCsvEntity.getMobilePhone());
                        mainStruct.put("note",emailCsvEntity.getRemark());
                        mainStruct.put("emailbox",emailCsvEntity.getWorkEmail());
                        mainStruct.put("physiaddress",emailCsvEntity.getWorkAddress());
                        mainStruct.put("telephoneno",emailCsvEntity.getWorkPhone());
                    }else{
                        return null;
                    }
            }else {
                // Default branch: any contact field, work or personal, is enough to convert the
                // row.
                if ((emailCsvEntity.getName() != null && !emailCsvEntity.getName().equals("")) ||
                        (emailCsvEntity.getPinyin() != null && !emailCsvEntity.getPinyin().equals("")) ||
                        (emailCsvEntity.getBirthday() != null ) ||
                        (emailCsvEntity.getGender() != null && !emailCsvEntity.getGender().equals("")) ||
                        (emailCsvEntity.getCompany() != null && !emailCsvEntity.getCompany().equals("")) ||
                        (emailCsvEntity.getPosition() != null && !emailCsvEntity.getPosition().equals("")) ||
                        (emailCsvEntity.getMobilePhone() != null && !emailCsvEntity.getMobilePhone().equals("")) ||
                        (emailCsvEntity.getRemark() != null && !emailCsvEntity.getRemark().equals(""))||
                        (emailCsvEntity.getWorkEmail() != null && !emailCsvEntity.getWorkEmail().equals(""))||
                        (emailCsvEntity.getPersonalEmail() != null && !emailCsvEntity.getPersonalEmail().equals(""))||
                        (emailCsvEntity.getWorkAddress() != null && !emailCsvEntity.getWorkAddress().equals(""))||
                        (emailCsvEntity.getHomeAddress() != null && !emailCsvEntity.getHomeAddress().equals(""))||
                        (emailCsvEntity.getWorkPhone() != null && !emailCsvEntity.getWorkPhone().equals(""))||
                        (emailCsvEntity.getHomePhone() != null && !emailCsvEntity.getHomePhone().equals(""))
                    ) {
                        mainStruct.put("protagonist",emailCsvEntity.getName());
                        mainStruct.put("pinyin",emailCsvEntity.getPinyin());
                        mainStruct.put("birthday",emailCsvEntity.getBirthday());
                        mainStruct.put("gender",emailCsvEntity.getGender());
                        mainStruct.put("affiorganization",emailCsvEntity.getCompany());
                        mainStruct.put("position",emailCsvEntity.getPosition());
                        mainStruct.put("mobilephoneno",emailCsvEntity.getMobilePhone());
                        mainStruct.put("note",emailCsvEntity.getRemark());
                        // This branch expects the emailbox, physiaddress and telephoneno entries
                        // to be HashMaps and fills their work, personal and family keys. If one is
                        // missing or of another type, the exception is caught below and the partly
                        // filled copy is still returned.
                        HashMap email=(HashMap) mainStruct.get("emailbox");
                        email.put("work", emailCsvEntity.getWorkEmail());
                        email.put("personal", emailCsvEntity.getPersonalEmail());
                        mainStruct.put("emailbox",email);
                        HashMap physiaddress=(HashMap) mainStruct.get("physiaddress");
                        physiaddress.put("work", emailCsvEntity.getWorkAddress());
                        physiaddress.put("family", emailCsvEntity.getHomeAddress());
                        mainStruct.put("physiaddress",physiaddress);
                        HashMap telephoneno=(HashMap) mainStruct.get("telephoneno");
                        telephoneno.put("work", emailCsvEntity.getWorkPhone());
                        telephoneno.put("family", emailCsvEntity.getHomePhone());
                        mainStruct.put("telephoneno",telephoneno);
                    }else{
                        return null;
                    }
            }
        } catch (Exception ex) {
            // Exceptions are only logged. A failed clone leaves info null, and a later failure
            // returns the partly filled copy.
            log.error(OriLog.logStack(ex));
        }
        return info;
    }

	/**
	 * Builds the template once from the path with the label set, so every converted row starts
	 * from the same fields and carries that label. The output keeps input order and drops rows for
	 * which transContact returns null, and an empty entity list gives an empty result.
	 */
	public static List<InfoSnippet> contactToIS(String path,String label, List<EmailCsvEntity> entitys) {
		List<InfoSnippet> infoSnippets = new ArrayList<InfoSnippet>();
        EmailCsvEntity emailCsvEntity=null;
        InfoSnippet newInfo=OISEditorProcessor.initInfoSnippet(path);
        InfoSnippet info=null;
        newInfo.setLabel(label);
		Iterator<EmailCsvEntity> it = entitys.iterator();
		while (it.hasNext()) {
		     emailCsvEntity = it.next();
			 info=transContact(newInfo,path, emailCsvEntity);
		     if(info!=null)infoSnippets.add(info);
		}
		return infoSnippets;
	}
}
