/*
 * Handles the commands fired by the annotation view. "AUTO_FULL_CONTEXT_SCAN" first checks the
 * user-tag limit. It then takes plain text from the attached editor or from the scan file path,
 * extracts key phrases and turns the phrases the template allows into tags. Those tags are checked
 * against global annotations and the pane's model, and what remains is shown.
 * "ADD_ANNO_WITH_INPUT" and "UPDATE_ANNO_WITH_INPUT" pass map payloads from the event source to
 * the annotation pane, either to add tags or to change a tag's category. Set the editor and scan
 * path through the setters before a scan runs.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.entity.GlobalAnnotation;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.istpl.Annotationtpl;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.widget.anno.AnnoPair;
import com.dordenia.app.explorer.widget.anno.util.KeyPhraseCalc;
import com.dordenia.app.explorer.widget.basic.model.AnnoTag;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.AnnoViewProxy;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.HtmlEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeExcelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficePptEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeWordEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.PdfEditor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.converter.ConverterFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 *批注视图的监听处理类，批注的添加，注解等各种操作将在这个类中
 */
public class AnnoViewController implements ActionListener
{
    private org.apache.log4j.Logger log = (Logger) OriLog.getLogger(AnnoViewController.class);
    private AnnoViewProxy viewProxy;
    private UnstruData dataPack;
    private CommonEditor nonStructEditor;
    private String scannedFilepath;

    /**
     * Set by the runnable queued on the event thread once dataPack has been read; the scanning
     * code polls it to know when the read is done.
     */
    private boolean saved = false;
    private UIAdapterUtil adapter;

    public AnnoViewController(AnnoViewProxy viewProxy)
    {
        this.viewProxy = viewProxy;
        adapter = UIAdapterUtil.getInstance();
    }

    /**
     * The action command is compared with equals, so events must carry a non-null command. Unknown
     * commands are ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        if (command.equals("AUTO_FULL_CONTEXT_SCAN"))
        {
            // checkCanAddTag returns true when the limit is reached, so a true result shows the
            // limit alert and no scan is run.
            if (checkCanAddTag())
            {
                OISEditorTool.showAlertFrame(viewProxy.getParentPanel(), adapter.getLocalString("ISEditor_OCatTagPane_Tip_AnnoLimit"));
                return;
            }
            // 全文扫描
            autoContextScan();
        } else if (command.equals("ADD_ANNO_WITH_INPUT"))
        {
            // 手动输入添加批注
            // 输入添加 CatTagPane
            viewProxy.getAnnoPane().addTags(OISEditorTool.transAnnoMap((Map<String, Object>) e.getSource(), viewProxy.getInfo(), viewProxy.getInfo().getIstemplate()));
        } else if (command.equals("UPDATE_ANNO_WITH_INPUT"))
        {
            // 输入更新 CatTagPane
            if (e.getSource() != null && e.getSource() instanceof Map)
            {
                // The source must be a Map whose "anno" entry is an AnnoPair; anything else is
                // ignored silently.
                Map<String, Object> data = (Map) e.getSource();
                Object obj = data.get("anno");
                if (obj != null && obj instanceof AnnoPair)
                {
                    AnnoPair pair = (AnnoPair) obj;
                    // The existing tag is found by its previous category name plus its word, then
                    // moved to the new type's name.
                    viewProxy.getAnnoPane().updateTagCat(viewProxy.getAnnoPane().getAnnoTag(pair.getTypePrevious().getCnName(), pair.getWord()), pair.getType().getCnName());
                }
            }
        }
    }

    // 全文扫描,文本来源为CommonEditor或scannedFilepath,若设置了scannedFilepath则以其为准
    private void autoContextScan()
    {
        // If no source yields text, this empty value leads to the "no annotation" alert at the
        // end.
        String plainText = "";
        // 通过中转CommonEditor，获取相应的文本内容
        if (nonStructEditor != null)
        {
            // HTML editors expose text directly; Office and PDF editors are read through the file
            // path of their value.
            if (nonStructEditor instanceof HtmlEditor)
            {
                plainText = ((HtmlEditor) nonStructEditor).getPlainText();
            } else if (nonStructEditor instanceof OfficeExcelEditor || nonStructEditor instanceof OfficePptEditor
                    || nonStructEditor instanceof OfficeWordEditor || nonStructEditor instanceof PdfEditor)
            {
                // 获得文件
                try
                {
                    // The flag is cleared before the read is queued, so the loop below waits,
                    // checking every 100 ms, until the event-thread runnable has stored dataPack.
                    saved = false;
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            dataPack = (UnstruData) nonStructEditor.getValue();
                            saved = true;
                        }
                    });
                    while (!saved)
                    {
                        try
                        {
                            Thread.sleep(100);
                        } catch (InterruptedException ex)
                        {
                            log.error(OriLog.logStack(ex));
                        }
                    }
                    // Any failure while converting is logged, and plainText keeps its previous
                    // value.
                    plainText = ConverterFactory.getPlainText(dataPack.getPath());
                } catch (Exception ex)
                {
                    log.error(OriLog.logStack(ex));
                }
            }
        }
        // 若设置了扫描文件，则从扫描文件获取文本
        if (scannedFilepath != null && !scannedFilepath.isEmpty())
        {
            try
            {
                plainText = ConverterFactory.getPlainText(scannedFilepath);
            } catch (Exception ex)
            {
                log.error(OriLog.logStack(ex));
            }
        }
        // 使用算法库，提取关键词
        if (plainText != null && !plainText.isEmpty())
        {
            KeyPhraseCalc keyphrase = new KeyPhraseCalc();
            List<AnnoPair> keywords = keyphrase.fetchKeyPhrase(plainText);
            // 判断是否匹配有批注
            if (keywords == null || keywords.isEmpty())
            {
                OISEditorTool.showAlertFrame(viewProxy.getParentPanel(), adapter.getLocalString("ISEditor_OCatTagPane_Tip_NoAnno"), OConfirmFrame.ConfirmType.INFORMATION);
                return;
            }
            // Earlier auto-scan tags are cleared only once new phrases exist.
            viewProxy.getAutoScanner().clearTags();// 先清除之前置定的标签
            // 保存临时批注数据
            List<AnnoTag> tags = new ArrayList<AnnoTag>();
            AnnoTag annoTag = null;
            String cond = "";
            List<GlobalAnnotation> lookGlobalAnnotations = null;
            for (AnnoPair keyword : keywords)
            {
                // Phrases of type NONE skip this check and are always kept. Any other phrase is
                // kept only if some template annotation has a name equal to its type's cnName.
                // With a template listing only "Person", a "Place" phrase is skipped.
                if (!keyword.getType().equals(AnnotationType.NONE))
                {
                    // 判断当前视图所支持的标注中是否存在相同的名称
                    Istemplate istpl = viewProxy.getInfo().getIstemplate();
                    List<Annotationtpl> listAnnoTpl = istpl.getAnnotationtples();
                    boolean isSupport = false;
                    for (int i = 0; i < listAnnoTpl.size(); i++)
                    {
                        if (listAnnoTpl.get(i).getName().equals((keyword.getType().getCnName())))
                        {
                            isSupport = true;
                            break;
                        }
                    }
                    if (!isSupport)
                    {
                        continue;
                    }
                }
                annoTag = new AnnoTag(keyword.getType().getCnName(), keyword.getWord(), "user");
                annoTag.setAutoScan(false);// 此标志去除系统识别标签
                // Quotes are doubled so that the condition string stays well formed. A word O'Neil
                // becomes val='O''Neil'.
                cond = "name='" + escapeQuotes(keyword.getType().getCnName()) + "' and val='" + escapeQuotes(keyword.getWord()) + "'";
                //如果已经在批注系统中存在的标签，则标记为已存在
                lookGlobalAnnotations = OISEditorProcessor.lookGlobalAnnotations("", cond, "", 0, 0);
                // A non-empty lookup result means the name/value pair already exists globally, so
                // the tag is flagged as marked but is still offered.
                if (lookGlobalAnnotations != null && !lookGlobalAnnotations.isEmpty())
                {
                    annoTag.setMarked(true);
                }
                tags.add(annoTag);
            }
            // The pane's model filters the candidates against its current tags; only what survives
            // is shown, and an empty result gives the alert instead.
            tags = viewProxy.getAnnoPane().getTagpane().getModel().filterAutoScanTags(tags);
            // 若过滤非重复后仍有剩余，则显示
            if (!tags.isEmpty())
            {
                viewProxy.showHandleAutoScanTags(tags);
            } else
            {
                OISEditorTool.showAlertFrame(viewProxy.getParentPanel(), adapter.getLocalString("ISEditor_OCatTagPane_Tip_NoAnno"), OConfirmFrame.ConfirmType.INFORMATION);
            }
        } else
        {
            OISEditorTool.showAlertFrame(viewProxy.getParentPanel(), adapter.getLocalString("ISEditor_OCatTagPane_Tip_NoAnno"), OConfirmFrame.ConfirmType.INFORMATION);
        }
    }

    // 转义查询条件中的单引号
    private static String escapeQuotes(String value)
    {
        // Each single quote is doubled; null passes through as null.
        return value == null ? null : value.replace("'", "''");
    }

    public CommonEditor getCommonEditor()
    {
        return nonStructEditor;
    }

    public void setCommonEditor(CommonEditor nonStructEditor)
    {
        this.nonStructEditor = nonStructEditor;
    }

    public String getScannedFilepath()
    {
        return scannedFilepath;
    }

    public void setScannedFilepath(String scannedFilepath)
    {
        this.scannedFilepath = scannedFilepath;
    }

    // 检查用户批注数量是否已达上限(20)，达到则返回true，不予添加
    private boolean checkCanAddTag()
    {
        boolean ret = false;
        // Only user tags count toward the limit. With 20 already present, size >= 20 holds and the
        // method returns true.
        int size = viewProxy.getAnnoPane().getTagpane().getModel().getUserTags().size();
        if (size >= 20)
        {
            ret = true;
        }
        return ret;
    }
}
