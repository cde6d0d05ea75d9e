/*
 * Checks the date-time picker on the Swing event thread: setDate swaps the day but keeps the
 * earlier time, a date-only picker shows only the day yet reports midnight, and an empty value
 * reads back empty.
 */
package com.dordenia.pips.tool.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The picker the PIPS client's date fields are built from: its text in and out, and a picked day. */
class DCDateTimePickerTest {

	@Test
	void keepsTheTimeUnlessDateOnlyAndGivesItBackInFull() throws Exception {
		// A failed assertion inside surfaces as an InvocationTargetException, which fails the
		// test.
		SwingUtilities.invokeAndWait(() -> {
			DCDateTimePicker withTime = new DCDateTimePicker(true);
			withTime.setValue("2020-02-03 08:09:10");
			Calendar day = Calendar.getInstance();
			// The calendar still carries the current time of day, so the expected text shows that
			// setDate takes only the day from it.
			day.set(2021, Calendar.MARCH, 4);
			withTime.setDate(day.getTime());
			assertEquals("2021-03-04 08:09:10", withTime.getDateTimeString());

			DCDateTimePicker dateOnly = new DCDateTimePicker(false);
			dateOnly.setValue("2020-02-03 08:09:10");
			assertEquals("2020-02-03", dateOnly.m_txtDate.getText());
			assertEquals("2020-02-03 00:00:00", dateOnly.getDateTimeString());
			dateOnly.setValue("");
			assertEquals("", dateOnly.getDateTimeString());
		});
	}
}
