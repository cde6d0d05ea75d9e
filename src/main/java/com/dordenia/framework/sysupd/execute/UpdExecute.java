/*
 * Applies one-time update records listed in an XML resource on the classpath, skipping those
 * already stored in the database history. execute reads every record from the file, then asks
 * DbAdapter for the stored history and its newest entry. It walks the file from the first record
 * whose datestr sorts after that entry. For each record it loads and instantiates a class named
 * from the record's code, then stores a history row through the same adapter so that later runs
 * pass over it.
 */
package com.dordenia.framework.sysupd.execute;

import com.dordenia.framework.sysupd.execute.data.ExecuteEntity;
import com.dordenia.framework.sysupd.execute.data.LocalEntity;
import com.dordenia.framework.sysupd.execute.db.DbAdapter;
import com.dordenia.framework.sysupd.execute.util.UpdExecuteConstants;
import com.dordenia.platform.util.log.OriLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UpdExecute {
  private DbAdapter adapter = new DbAdapter();
  protected static Logger log = OriLog.getLogger(UpdExecute.class);
  
  /**
   * Runs, in file order, every record newer than the latest stored one, storing each one that
   * succeeds. With needExec false, records are only stored, never instantiated. Nothing runs
   * when the stored history cannot be read.
   */
  public void execute(boolean needExec) {
    // An empty list covers a missing resource, a parse error or a file with no element entries,
    // and it ends the run.
    List<ExecuteEntity> executeList = readFromXmlFile();
    if(executeList.isEmpty()) {
      return;
    }
    int startIndex = -1;
    List<LocalEntity> localList = adapter.queryLocalEntities("");
    if(localList == null) {
      return;
    }
    if(!localList.isEmpty()) {
      // Comparison is by string order, so datestr values must sort correctly as text. For example,
      // with a newest stored "b" and file records "a", "b", "c", startIndex becomes 2 and only "c"
      // runs.
      LocalEntity newEntity = adapter.getNewLocalEntity();
      String newDateStr = newEntity.getDateStr();
      // start with the first record newer than the latest one already executed
      for(int i = 0; i < executeList.size(); i++) {
        String dateStr = executeList.get(i).getDateStr();
        if(dateStr.compareTo(newDateStr) > 0) {
          startIndex = i;
          break;
        }
      }
    } else {
      startIndex = 0;
    }
    // startIndex stays -1 when no file record is newer than the stored newest, leaving nothing to
    // run.
    if(startIndex != -1) {
      for(int i = startIndex; i < executeList.size(); i++) {
        // A code "1.2.3" maps to class Dordenia123 in the record package.
        String code = "Dordenia" + executeList.get(i).getCode();
        String clazzStr = code.replace(".", "");
        try {
          if(needExec) {
            Class clazz = Class.forName("com.dordenia.framework.sysupd.execute.record."+clazzStr);
            // The instance is discarded, so a record's work is done by its constructor.
            clazz.newInstance();
          }
          LocalEntity localEntity = new LocalEntity();
          localEntity.setCode(executeList.get(i).getCode());
          localEntity.setDateStr(executeList.get(i).getDateStr());
          localEntity.setType(executeList.get(i).getType());
          localEntity.setExetime(new Date());
          adapter.addLocalEntity(localEntity);
        } catch(Exception ex) {
          log.error("execute class " + clazzStr + " create failed");
          log.error(OriLog.logStack(ex));
        }
      }
    }
  }
  
  /**
   * Returns one ExecuteEntity per element child of the root, in document order. The element's text
   * content becomes the code, and its datestr and type attributes fill the rest.
   */
  private List<ExecuteEntity> readFromXmlFile() {
    List<ExecuteEntity> list = new ArrayList<ExecuteEntity>();
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    try {
      // External entities and entity expansion are turned off, so parsing reads only the resource
      // itself.
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbf.setExpandEntityReferences(false);
      DocumentBuilder builder = dbf.newDocumentBuilder();
      InputStream in = UpdExecute.class.getResourceAsStream(UpdExecuteConstants.RECORDFILE);
      Document doc = builder.parse(in);
      Element root = doc.getDocumentElement();
      if(root == null) {
        return list;
      }
      NodeList subNodes = root.getChildNodes();
      if(subNodes == null) {
        return list;
      }
      for(int i = 0; i < subNodes.getLength(); i++) {
        Node subNode = subNodes.item(i);
        if(subNode == null)
          continue;
        if(subNode.getNodeType() != Node.ELEMENT_NODE)
          continue;
        ExecuteEntity entity = new ExecuteEntity();
        entity.setCode(subNode.getTextContent());
        // A missing attribute throws here, and the catch then returns only the entries read before
        // it.
        entity.setDateStr(subNode.getAttributes().getNamedItem("datestr").getTextContent());
        entity.setType(subNode.getAttributes().getNamedItem("type").getTextContent());
        list.add(entity);
      }
      in.close();
    } catch(Exception ex) {
      log.error(OriLog.logStack(ex));
    }
    return list;
  }
}
