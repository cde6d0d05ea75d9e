/*
 * Saves and restores the general page's date style and time format as integer codes in a
 * properties file. serialize writes both keys in one go. deserialize reads each key and changes
 * the model only for a code that maps to a known value. Errors are logged, and serialize also
 * reports them by returning false.
 */
package com.dordenia.app.setting.model.sersist;

import com.dordenia.app.setting.model.GeneralPageModel;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 常规设置中日期格式与时间制式的存取：存于运行目录下 data/setting/general.properties
 */
public class SettingSerializer {

	protected static Logger log = OriLog.getLogger(SettingSerializer.class);

	public static final String KEY_DATESTYLE = "datestyle";
	public static final String KEY_TIMEFORMAT = "timeformat";

	private File file;

	public SettingSerializer() {
		this(new File(Utils.USER_DIR + Utils.FILE_SEPARATOR + "data" + Utils.FILE_SEPARATOR + "setting", "general.properties"));
	}

	/**
	 * Lets callers point the serializer at another file.
	 */
	public SettingSerializer(File file) {
		this.file = file;
	}

	/**
	 * 保存模型的日期格式与时间制式
	 *
	 * @return 是否写成
	 */
	public boolean serialize(GeneralPageModel model) {
		Properties props = new Properties();
		props.setProperty(KEY_DATESTYLE, String.valueOf(model.getDateStyle().getCode()));
		props.setProperty(KEY_TIMEFORMAT, String.valueOf(model.getTimeformat().getCode()));
		// Creates the setting folder on first save. The result of mkdirs is not checked, so a
		// failure shows up when the stream is opened and makes serialize return false.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			props.store(out, "general setting");
			return true;
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return false;
		}
	}

	/**
	 * 把保存过的日期格式与时间制式读入模型；没有保存过或值无效时模型不变
	 */
	public void deserialize(GeneralPageModel model) {
		if (!file.isFile()) {
			return;
		}
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
			// A missing key parses as -1 and goes through the same lookup; only a non-null result
			// is applied to the model.
			GeneralPageModel.DateStyle style = GeneralPageModel.DateStyle.getDateStyleByCode(Integer.parseInt(props.getProperty(KEY_DATESTYLE, "-1").trim()));
			if (style != null) {
				model.setDateStyle(style);
			}
			GeneralPageModel.TimeFormat format = GeneralPageModel.TimeFormat.getTimeFormatByCode(Integer.parseInt(props.getProperty(KEY_TIMEFORMAT, "-1").trim()));
			if (format != null) {
				model.setTimeformat(format);
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
	}
}
