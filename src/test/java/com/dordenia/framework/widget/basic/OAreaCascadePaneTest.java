/*
 * Builds the province and city picker on the event thread, starting at one region. It then changes
 * the province and then the city through the pane's two combo boxes, and checks both the fired
 * events and the values returned by getData.
 */
package com.dordenia.framework.widget.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.dordenia.framework.widget.basic.event.CitySelectedEvent;

/**
 * The province and city picker fires the chosen province and city.
 */
class OAreaCascadePaneTest {

	@Test
	void choosingProvinceAndCityFiresThem() throws Exception {
		final List<String> got = new ArrayList<String>();
		final Map<String, String> data = new HashMap<String, String>();
		// invokeAndWait builds and drives the Swing pane on the event thread, and only returns
		// after the block has run, so the assertions below see every event.
		SwingUtilities.invokeAndWait(() -> {
			Map<String, String> start = new HashMap<String, String>();
			start.put("prov", "上海");
			start.put("city", "上海");
			OAreaCascadePane pane = new OAreaCascadePane(start);
			pane.addCitySelectedListener((CitySelectedEvent e) -> got.add(e.getProvience() + "/" + e.getCity()));
			// The test relies on the province combo being child 0 of the pane and the city combo
			// child 1.
			JComboBox<?> prov = (JComboBox<?>) pane.getComponent(0);
			JComboBox<?> city = (JComboBox<?>) pane.getComponent(1);
			prov.setSelectedItem("河北");
			city.setSelectedItem("保定");
			data.putAll(pane.getData());
		});
		// Two events in order: changing the province fires once with the city the pane picks for
		// it, then choosing the city fires again.
		assertEquals("[河北/石家庄, 河北/保定]", got.toString());
		assertEquals("河北", data.get("prov"));
		assertEquals("保定", data.get("city"));
	}
}
