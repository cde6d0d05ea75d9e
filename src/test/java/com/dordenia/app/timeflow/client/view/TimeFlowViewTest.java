package com.dordenia.app.timeflow.client.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.explorer.service.OriExplorerService;
import com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorWholePanel;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.timeflow.client.comp.notify.TimeFlowNotifyEngine;
import com.dordenia.app.timeflow.client.comp.notify.TimeFlowNotifyFrame;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeAreaContentPanel;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.app.timeflow.client.comp.timeaxis.TimeAxis;
import com.dordenia.app.timeflow.client.controller.TimeFlowController;
import com.dordenia.app.timeflow.datasync.DataSyncProgressFrame;
import com.dordenia.app.timeflow.common.TimeFlowFestivals;
import com.dordenia.app.timeflow.service.core.TimeFlowBusiness;
import com.dordenia.app.timeflow.service.database.OriTimeflowMoniterService;
import com.dordenia.data.service.SQLService;
import com.dordenia.framework.datasync.db.DataSyncDb;
import com.dordenia.framework.base.view.DordeniaBaseDesktopPane;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.Message;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.service.manage.data.DordeniaUser;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.ObjectId;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.timeflow.service.database.TimeFlowDBProxy;
import com.dordenia.pips.service.PipsTestBase;

import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.ZipUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import de.bwaldvogel.mongo.MongoServer;

/**
 * 时间流应用：打开后时间轴显示用户的待办和节日，可按天、按周移动，可按标题搜索
 */
class TimeFlowViewTest {

	static MongoServer server;
	static JFrame window;
	static TimeFlowView view;
	static Date tomorrow10;
	/**
	 * Unbounded queue filled from the message center's thread; tests read it with timed polls.
	 */
	static final BlockingQueue<Message> messages = new LinkedBlockingQueue<Message>();

	@BeforeAll
	static void open() throws Exception {
		server = PipsTestBase.startDatabase();
		new OriTimeflowMoniterService();
		new OriExplorerService();
		// 用户登录：用"dordenia"模板建立时间阶段
		String uid = (String) explorer("userRegister", "lname", "li", "uname", "李四", "pwd", "mima", "roleid", "", "istpl", "dordenia");
		explorer("userLogin", "lname", "li", "pwd", "mima");
		DordeniaUser user = new DordeniaUser();
		user.setId(uid);
		user.setUname("李四");
		DordeniaSystem.getInstance().setUser(user);
		// Takes the period flagged current; if several are flagged the last one wins, and if none
		// is flagged no period is set.
		for (Object tp : ((JSONArray) explorer("getAllTimeperiods")).getList()) {
			if (((TimePeriod) tp).isCurrent()) {
				DordeniaSystem.getInstance().setTimePeriod((TimePeriod) tp);
			}
		}
		// Dictionary "after_timelength" with codes 0, 5 and 30.
		SQLService.getDao().save("pipsdb_sys.datadict", new JSONObject("{name:'after_timelength',desc:'提醒时长',vals:["
				+ "{code:'0',val:'不提醒'},{code:'5',val:'5分钟'},{code:'30',val:'30分钟'}]}"));
		// 提醒引擎每20秒查一次，测试中改为0.2秒
		TimeFlowNotifyEngine.getInstance();
		Field interval = TimeFlowNotifyEngine.class.getDeclaredField("interval");
		interval.setAccessible(true);
		interval.set(null, 200);
		// The listener is registered before the center starts, so no message is dropped between
		// the two steps.
		MessageCenter.getInstance().registerMessageListener(e -> messages.add(e.getMessage()));
		MessageCenter.getInstance().startMessageCenter();

		// Tomorrow at exactly 10:00:00.000 local time.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		c.set(Calendar.HOUR_OF_DAY, 10);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		tomorrow10 = c.getTime();
		JSONObject data = new JSONObject();
		data.put("localtitle", "交季度报告");
		data.put("inhertitle", "工作待办事宜");
		data.put("infocat", "信息类别-待办事宜-工作待办事宜");
		JSONObject req = new JSONObject();
		req.put("id", new ObjectId().toStringMongod());
		req.put("isid", new ObjectId().toStringMongod());
		req.put("tpid", "tp1");
		req.put("type", 2);
		req.put("otype", "insert");
		// A type 2 card inserted for tomorrow, so it lands in the axis's second column.
		req.put("stime", tomorrow10);
		req.put("data", data);
		Service.execute("TimeflowMoniterService.insertCalendar", req, true);

		SwingUtilities.invokeAndWait(() -> {
			window = new JFrame();
			DordeniaBaseDesktopPane desktop = new DordeniaBaseDesktopPane();
			window.setContentPane(desktop);
			window.setSize(1200, 800);
			window.setVisible(true);
			FrameManager.getInstance().setDesktopPane(desktop);
			view = new TimeFlowView();
			view.open();
		});
	}

	@AfterAll
	static void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> window.dispose());
		server.shutdownNow();
	}

	/**
	 * keyValues alternate key and value; an odd count throws ArrayIndexOutOfBoundsException. For
	 * example, explorer("getAllTimeperiods") sends an empty request to
	 * "OriExplorerService.getAllTimeperiods".
	 */
	static Object explorer(String method, Object... keyValues) throws Exception {
		JSONObject request = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			request.put((String) keyValues[i], keyValues[i + 1]);
		}
		return Service.execute("OriExplorerService." + method, request, true);
	}

	/**
	 * Up to 100 tries 50 ms apart, about 5 s plus EDT time. Each check runs on the EDT because it
	 * reads Swing state, and false is returned on timeout so the caller's assertTrue fails.
	 */
	static boolean waitFor(BooleanSupplier check) throws Exception {
		for (int i = 0; i < 100; i++) {
			AtomicReference<Boolean> ok = new AtomicReference<Boolean>();
			SwingUtilities.invokeAndWait(() -> ok.set(check.getAsBoolean()));
			if (ok.get()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** 最新打开的数据同步进度窗口（每次同步开始时新开一个） */
	static DataSyncProgressFrame progressFrame() {
		// The last DataSyncProgressFrame in FrameManager's frame order is taken as the newest;
		// null if none is open.
		DataSyncProgressFrame newest = null;
		for (OBaseFrame f : FrameManager.getInstance().getAllFrames()) {
			if (f instanceof DataSyncProgressFrame) {
				newest = (DataSyncProgressFrame) f;
			}
		}
		return newest;
	}

	/**
	 * Titles are joined without separators, so callers only test with contains.
	 */
	static String titlesOf(TimeAreaContentPanel panel, int col) {
		StringBuilder sb = new StringBuilder();
		for (TimeFlowISNode node : panel.getNodes(col)) {
			sb.append(node.getTitle());
		}
		return sb.toString();
	}

	@Test
	void axisShowsTheTodoAndFestivalsAndMovesByDayAndWeek() throws Exception {
		TimeAreaContentPanel panel = view.getmMainPanel().getmTimeAreaINodePanel();
		TimeAxis axis = view.getmMainPanel().getmTimeAxis();
		assertTrue(waitFor(() -> panel.getDays() == 7 && titlesOf(panel, 1).contains("交季度报告")));

		SwingUtilities.invokeAndWait(() -> axis.move("NEXT_DAY"));
		assertTrue(waitFor(() -> titlesOf(panel, 0).contains("交季度报告")));
		SwingUtilities.invokeAndWait(() -> axis.move("PRE_WEEK"));
		assertEquals(TimeAxis.addDays(TimeAxis.startOfDay(new Date()), -6), panel.getWindowStart());
		assertTrue(titlesOf(panel, 0).isEmpty());

		TimeFlowBusiness business = new TimeFlowBusiness();
		boolean seen = false;
		// Steps forward week by week, up to ten weeks, and checks every column's festival label
		// against the business rule. The loop ends after the first week in which a festival
		// appears; none in ten weeks fails the test.
		for (int week = 0; week < 10 && !seen; week++) {
			SwingUtilities.invokeAndWait(() -> axis.move("NEXT_WEEK"));
			for (int col = 0; col < panel.getDays(); col++) {
				TimeFlowFestivals f = business.checkOneDayIsFestivals(TimeAxis.addDays(panel.getWindowStart(), col));
				assertEquals(f == null ? "" : f.getName(), panel.getFestival(col));
				seen |= f != null;
			}
		}
		assertTrue(seen);
	}

	@Test
	void searchByTitleListsTheTodo() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			view.getSearchField().setText("季度");
			// The search runs through the controller with a null event, the same way as the search
			// click.
			TimeFlowController.getInstance().mouseClickSearch(null);
		});
		assertTrue(waitFor(() -> view.getmMainPanel().getmSearchPane().getListViewPane().getItems().size() == 1));
		assertTrue(view.getmMainPanel().getmSearchPane().isVisible());
		assertEquals("共找到1条信息", view.getmMainPanel().getmSearchPane().getCountlabel().getText());
		List<?> items = view.getmMainPanel().getmSearchPane().getListViewPane().getItems();
		assertEquals(tomorrow10, ((com.dordenia.app.timeflow.common.TimeFlowIS) items.get(0)).getSTARTTIME());
	}

	@Test
	void aReminderFallingDuePopsANotifyFrameOnce() throws Exception {
		String id = new ObjectId().toStringMongod();
		JSONObject data = new JSONObject();
		data.put("localtitle", "部门例会");
		data.put("infocat", "信息类别-通知通告-会议通知");
		data.put("beforetimelen", 30);
		// Starts in 10 minutes (600000 ms) with a 30-minute lead, so the reminder is already due
		// at the engine's next poll.
		data.put("procstarttime", new Date(System.currentTimeMillis() + 600000L));
		JSONObject req = new JSONObject();
		req.put("id", id);
		req.put("isid", new ObjectId().toStringMongod());
		req.put("tpid", "tp1");
		req.put("type", 3);
		req.put("otype", "insert");
		req.put("stime", new Date(System.currentTimeMillis() + 600000L));
		req.put("etime", new Date(System.currentTimeMillis() + 3600000L));
		req.put("data", data);
		Service.execute("TimeflowMoniterService.insertCalendar", req, true);

		// Waits up to 10 s for the reminder, then expects no second message within 1 s.
		Message m = messages.poll(10, TimeUnit.SECONDS);
		assertEquals("部门例会", m.getTitle());
		assertEquals("OriTimeFlow", m.getSource());
		assertTrue(m.getContent() instanceof TimeFlowNotifyFrame);
		assertTrue(m.getContent().toString().contains("部门例会"));
		assertEquals(null, messages.poll(1, TimeUnit.SECONDS));
	}

	@Test
	void weeklyReportIsWrittenToAnHtmlxFile() throws Exception {
		// A one-second margin before the call tolerates file times that are rounded to whole
		// seconds.
		long before = System.currentTimeMillis();
		SwingUtilities.invokeAndWait(() -> TimeFlowController.getInstance().createReport());
		File report = null;
		// The last matching file in listing order is used; the .htmlx file is a zip whose first
		// extracted entry is read as UTF-8 HTML.
		for (File f : new File(Utils.TEMP_DIR).listFiles()) {
			if (f.getName().endsWith(".htmlx") && f.lastModified() >= before - 1000) {
				report = f;
			}
		}
		File dir = new File(Utils.TEMP_DIR, "report-check");
		ZipUtils.unZipFiles(dir.getPath(), report.getPath());
		String html = new String(Files.readAllBytes(dir.listFiles()[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(html.contains("本周工作内容") && html.contains("下周工作计划"), html);
		assertTrue(html.contains("1.交季度报告;"), html);
	}

	@Test
	void phoneSyncShowsThisMachinesAddressAsAQrCode() throws Exception {
		SwingUtilities.invokeAndWait(() -> TimeFlowController.getInstance().showDataSync());
		String address = view.getDataSync().getServerIpAndPort();
		assertTrue(address.matches(".+:\\d+"), address);
		BufferedImage image = ImageIO.read(new File(Utils.TEMP_DIR + "ipqrcode.jpg"));
		// The QR image written to the temp directory is decoded with ZXing and must equal the
		// "host:port" address exactly.
		String decoded = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)))).getText();
		assertEquals(address, decoded);
	}

	/** 新建个人纪念日信息，并经 insertCalendar 把它的卡片放上时间流；返回信息id */
	static String anniversaryOnTheTimeFlow(String title) throws Exception {
		InfoSnippet is = (InfoSnippet) explorer("initInfoSnippet", "percname", "生活内容-个人空间-个人纪念日");
		is.getMainstruct().put(InfoSnippetHelper.getLocalTitleKey(is.getIstemplate()), title);
		String isid = (String) explorer("createInfoSnippet", "infosnippet", is);
		JSONObject data = new JSONObject();
		data.put("localtitle", title);
		data.put("infocat", "信息类别-备忘杂记-纪念日");
		JSONObject req = new JSONObject();
		req.put("id", new ObjectId().toStringMongod());
		req.put("isid", isid);
		req.put("tpid", "tp1");
		req.put("type", 1);
		req.put("otype", "insert");
		req.put("stime", new Date());
		req.put("data", data);
		Service.execute("TimeflowMoniterService.insertCalendar", req, true);
		return isid;
	}

	@Test
	void aPhoneOnThisMachineGetsAnAnniversaryAndDeletesIt() throws Exception {
		String isid = anniversaryOnTheTimeFlow("结婚纪念");
		// The card's id is distinct from the snippet's id; the phone addresses the card.
		String cardId = TimeFlowDBProxy.getInstance().getTimeFlowISByISID(isid).get(0).getID();

		// The greedy ".*:" drops everything up to the last colon, leaving the port.
		int port = Integer.parseInt(view.getDataSync().getServerIpAndPort().replaceAll(".*:", ""));
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(10000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			out.write("{\"period\":1,\"moduleid\":\"a3447940-3682-1350-c354-47e751052\",\"deviceid\":\"phone1\"}\n");
			out.flush();
			assertEquals(1, new JSONObject(in.readLine()).getInt("returncode"));
			JSONArray datas = new JSONObject(in.readLine()).getJSONArray("datas");
			// The newest card is expected as the last entry of the data sent in reply to period 1.
			JSONObject body = datas.getJSONObject(datas.length() - 1).getJSONObject("databody");
			assertEquals(cardId, body.getString("id"));
			assertEquals("结婚纪念", body.getString("localtitle"));

			// Record type 3 on the card; the reply lists the card id in save_results, and the
			// snippet is later gone from lookInfosnippets.
			out.write("{\"period\":3,\"records\":[{\"dataid\":\"" + cardId + "\",\"datatype\":\"1\",\"recordtype\":3}],\"datas\":[]}\n");
			out.flush();
			assertEquals(cardId, new JSONObject(in.readLine()).getJSONArray("save_results").getString(0));
			out.write("{\"period\":4,\"save_results\":[]}\n");
			out.flush();
			assertEquals(5, new JSONObject(in.readLine()).getInt("period"));
		}
		// 同步完成后按“关闭”：进度窗口关上，时间流不再被锁住
		assertTrue(waitFor(() -> progressFrame() != null && "关闭".equals(progressFrame().getBtnClose().getText())));
		final DataSyncProgressFrame progress = progressFrame();
		SwingUtilities.invokeAndWait(() -> progress.getBtnClose().doClick());
		assertFalse(progress.isOpened());
		assertFalse(view.getGlassPane().isVisible());
		assertTrue(((JSONArray) explorer("lookInfosnippets", "tpid", "", "fieldlists", "", "condition", "id='" + isid + "'")).length() == 0);
	}

	// 手机传来的几天后的纪念日在今年的当天上时间流（纪念日模板与能力规则带commemortime，规则提前几天），再同步回手机时带着日期
	@Test
	void aPhoneAnniversarySitsOnItsDayAndGoesBackWithIt() throws Exception {
		Service.execute("PIPSManagerService.startAbilityEngine", new JSONObject());
		Calendar c = Calendar.getInstance();
		// Three days ahead at midnight this year. The date sent is the same day eight years
		// earlier, as commemortime milliseconds.
		c.setTime(TimeAxis.addDays(TimeAxis.startOfDay(new Date()), 3));
		Date thisYears = c.getTime();
		c.add(Calendar.YEAR, -8);
		Date day = c.getTime();
		String id = new ObjectId().toStringMongod();
		int port = Integer.parseInt(view.getDataSync().getServerIpAndPort().replaceAll(".*:", ""));
		JSONObject body = new JSONObject("{type:'个人纪念日',infocategory:1,localtitle:'相识纪念',destpersonname:'',affipersonal:'',procname:'',eventname:''}");
		body.put("id", id);
		body.put("commemortime", day.getTime());
		body.put("createdtime", System.currentTimeMillis());
		JSONArray sent = syncWithPhone(port, "{\"period\":3,\"records\":[{\"dataid\":\"" + id + "\",\"datatype\":\"1\",\"recordtype\":1}],"
				+ "\"datas\":[{\"datatype\":\"1\",\"databody\":" + body + "}]}");
		assertTrue(waitFor(() -> TimeFlowDBProxy.getInstance().getTimeFlowISByID(id) != null), "纪念日上了时间流");
		Date card = TimeFlowDBProxy.getInstance().getTimeFlowISByID(id).get(0).getSTARTTIME();
		assertEquals(thisYears, TimeAxis.startOfDay(card), "几天后的纪念日在今年的当天");
		// 卡片入库之后才记下它的更新记录，同步只发有更新记录的数据
		assertTrue(waitFor(() -> !new DataSyncDb().getUpdateRecord(SQLService.bind("dataid=?", id)).isEmpty()), "纪念日记下了更新记录");

		// A second sync with an empty step 3, because syncWithPhone returns the data sent before
		// its step-3 message. The last entry carrying this id is taken, and back stays null if
		// none does.
		sent = syncWithPhone(port, "{\"period\":3,\"records\":[],\"datas\":[]}");
		JSONObject back = null;
		for (int i = 0; i < sent.length(); i++) {
			JSONObject b = sent.getJSONObject(i).getJSONObject("databody");
			back = id.equals(b.optString("id")) ? b : back;
		}
		assertEquals(day.getTime(), back.getLong("commemortime"));
	}

	// 在编辑器里给待办选“提前提醒”，保存后到时弹出提醒
	@Test
	void aReminderChosenInTheEditorFires() throws Exception {
		Service.execute("PIPSManagerService.startAbilityEngine", new JSONObject());
		java.util.Map<String, Object> init = new java.util.HashMap<String, Object>();
		init.put("percpath", "生活内容-一般信息-一般待办事宜");
		OISEditorFactory factory = new OISEditorFactory();
		// The editor is created and opened on the EDT; its composite panel appears later, so it is
		// polled for.
		SwingUtilities.invokeAndWait(() -> factory.createOISEditor(OISEditorFactory.OISEditorType.WHOLE_CREATE, init).open());
		OISEditorWholePanel editor = (OISEditorWholePanel) factory.getOISEditorView();
		assertTrue(waitFor(() -> editor.getCompositeEditor() != null));
		// A further fixed one-second wait after the panel appears, before its fields are set.
		Thread.sleep(1000);
		SwingUtilities.invokeAndWait(() -> {
			MainContentPanel content = editor.getCompositeEditor();
			OISEditorTool.getCompByFieldname(content, "localtitle").setValue("提交材料");
			OISEditorTool.getCompByFieldname(content, "procstarttime").setValue(new Date(System.currentTimeMillis() + 600000L));
			OISEditorTool.getCompByFieldname(content, "procendtime").setValue(new Date(System.currentTimeMillis() + 3600000L));
			((javax.swing.JComboBox<?>) OISEditorTool.getCompByFieldname(content, "beforetimelen")).setSelectedItem("30分钟");
			javax.swing.AbstractButton save = ISEditorTestBase.button(editor, "NEW_SAVE");
			save.doClick();
		});
		Message m = null;
		// Discards other queued messages, such as earlier reminders, until one with this title
		// arrives or 20 s pass.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && (m == null || !"提交材料".equals(m.getTitle()));) {
			m = messages.poll(1, TimeUnit.SECONDS);
		}
		assertEquals("提交材料", m == null ? null : m.getTitle());
		SwingUtilities.invokeAndWait(() -> factory.getOISEditor().closeEditor());
	}

	// 手机传来的使用记录（类型6）记为信息的使用记录，带着使用格式
	@Test
	void aUseRecordFromThePhoneIsKeptWithItsFormat() throws Exception {
		String isid = anniversaryOnTheTimeFlow("入职纪念");
		String cardId = TimeFlowDBProxy.getInstance().getTimeFlowISByISID(isid).get(0).getID();
		String id = new ObjectId().toStringMongod();
		JSONObject body = new JSONObject().put("dataid", id).put("type", "use").put("timecardId", cardId)
				.put("personname", "赵六").put("useformat", "2").put("labeltime", System.currentTimeMillis());
		syncWithPhone(Integer.parseInt(view.getDataSync().getServerIpAndPort().replaceAll(".*:", "")),
				"{\"period\":3,\"records\":[{\"dataid\":\"" + id + "\",\"datatype\":\"6\",\"recordtype\":1}],"
				+ "\"datas\":[{\"datatype\":\"6\",\"databody\":" + body + "}]}");
		// The use record is kept on the snippet with no share records, and its "2" format is
		// stored as the Integer 2.
		InfoSnippet saved = OISEditorProcessor.getInfoSnippet(isid, null, false);
		assertEquals(0, saved.getSharerecords().size());
		assertEquals(1, saved.getUserecords().size());
		assertEquals("赵六", saved.getUserecords().get(0).getDestpersonname());
		assertEquals(Integer.valueOf(2), saved.getUserecords().get(0).getUseFormat());
	}

	@Test
	void aPhoneThatFallsSilentMidSyncIsDroppedAndTheSyncEnds() throws Exception {
		int port = Integer.parseInt(view.getDataSync().getServerIpAndPort().replaceAll(".*:", ""));
		try (Socket socket = new Socket("127.0.0.1", port)) {
			// The 60 s timeout outlasts the wait this test relies on; readLine returns null once
			// the computer closes the connection.
			socket.setSoTimeout(60000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			out.write("{\"period\":1,\"moduleid\":\"a3447940-3682-1350-c354-47e751052\",\"deviceid\":\"phone3\"}\n");
			out.flush();
			in.readLine();
			in.readLine();
			// the phone sends nothing more and keeps the connection open
			assertNull(in.readLine());
		}
		// the progress window tells of the abort
		assertTrue(waitFor(() -> progressFrame() != null && "确定".equals(progressFrame().getBtnClose().getText())));
		final DataSyncProgressFrame progress = progressFrame();
		SwingUtilities.invokeAndWait(() -> progress.getBtnClose().doClick());
	}

	/** 手机"phone2"同步一次：发出给定的第3步消息，返回本机传来的业务数据 */
	static JSONArray syncWithPhone(int port, String transfer) throws Exception {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(20000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			out.write("{\"period\":1,\"moduleid\":\"a3447940-3682-1350-c354-47e751052\",\"deviceid\":\"phone2\"}\n");
			out.flush();
			assertEquals(1, new JSONObject(in.readLine()).getInt("returncode"));
			JSONArray datas = new JSONObject(in.readLine()).getJSONArray("datas");
			out.write(transfer + "\n");
			out.flush();
			in.readLine();
			out.write("{\"period\":4,\"save_results\":[]}\n");
			out.flush();
			in.readLine();
			return datas;
		}
	}

	@Test
	void festivalsArePagedFromToday() throws Exception {
		SwingUtilities.invokeAndWait(() -> TimeFlowController.getInstance().showFestivals());
		// The festival panel is read through the view's field directly.
		TimeFlowFestivalPanel panel = view.mFestivalsPanel;
		List<TimeFlowFestivals> first = panel.getFestivals();
		// The first page is full and starts no earlier than today.
		assertEquals(TimeFlowFestivalPanel.PAGE_SIZE, first.size());
		assertTrue(!first.get(0).getDate().before(TimeAxis.startOfDay(new Date())));
		TimeFlowFestivals recent = new TimeFlowBusiness().getRecentFestivals();
		assertTrue(panel.getRecentText().contains(recent.getName()));
		// NEXT_PAGE is computed from the current page's first and last festivals.
		SwingUtilities.invokeAndWait(() -> TimeFlowController.getInstance().updateFestivalPanel(first.get(0),
				first.get(first.size() - 1), TimeFlowFestivalPanel.UpdateType.NEXT_PAGE));
		// The next page starts after the old page's second-to-last date and does not repeat its
		// last festival.
		assertTrue(panel.getFestivals().get(0).getDate().after(first.get(first.size() - 2).getDate()));
		assertTrue(!panel.getFestivals().get(0).getName().equals(first.get(first.size() - 1).getName()));
		SwingUtilities.invokeAndWait(() -> view.doHideFestivals());
	}

	@Test
	void aTodoSavedWhileTheAppIsOpenAppearsOnTheAxis() throws Exception {
		TimeAreaContentPanel panel = view.getmMainPanel().getmTimeAreaINodePanel();
		// TODAY makes column 0 today, so column 2 is the day after tomorrow, and the card at 15:00
		// that day (3600000 ms × 15) belongs there.
		SwingUtilities.invokeAndWait(() -> view.getmMainPanel().getmTimeAxis().move("TODAY"));
		JSONObject data = new JSONObject();
		data.put("localtitle", "复印材料");
		data.put("infocat", "信息类别-待办事宜-一般待办事宜");
		JSONObject req = new JSONObject();
		req.put("id", new ObjectId().toStringMongod());
		req.put("isid", new ObjectId().toStringMongod());
		req.put("tpid", "tp1");
		req.put("type", 2);
		req.put("otype", "insert");
		req.put("stime", new Date(TimeAxis.addDays(TimeAxis.startOfDay(new Date()), 2).getTime() + 3600000L * 15));
		req.put("data", data);
		Service.execute("TimeflowMoniterService.insertCalendar", req, true);
		assertTrue(waitFor(() -> titlesOf(panel, 2).contains("复印材料")));
	}
}
