/*
 * Checks DateUtil's date arithmetic: next-day rollover, differences between times in milliseconds,
 * the day-of-year reference, and the wrap of the sequence counter. Bad input yields "" for
 * getNextDate and "-1" for subDateTime.
 */
package utils.soa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

public class DateUtilTest {

	@Test
	public void nextDateRollsOverMonthsYearsAndLeapDays() {
		assertEquals("2026-02-01", DateUtil.getNextDate("2026-01-31"));
		assertEquals("2027-01-01", DateUtil.getNextDate("2026-12-31"));
		// 2024 is a leap year, so February 28 is followed by February 29. In 2026 the last day of
		// January rolls straight to February 1.
		assertEquals("2024-02-29", DateUtil.getNextDate("2024-02-28"));
		assertEquals("2024-03-01", DateUtil.getNextDate("2024-02-29"));
		assertEquals("", DateUtil.getNextDate("not a date"));
		assertEquals("", DateUtil.getNextDate(null));
	}

	@Test
	public void subtractsDateTimesInMilliseconds() {
		// The result is the second time minus the first: 10:00:02 − 10:00:00 = 2000 ms, and
		// swapping the arguments gives −2000.
		assertEquals("2000", DateUtil.subDateTime("10:00:00", "10:00:02", "HH:mm:ss"));
		assertEquals("-2000", DateUtil.subDateTime("10:00:02", "10:00:00", "HH:mm:ss"));
		assertEquals("-1", DateUtil.subDateTime(null, "10:00:00", "HH:mm:ss"));
		assertEquals("-1", DateUtil.subDateTime("ten", "10:00:00", "HH:mm:ss"));
	}

	@Test
	public void referenceIsDayOfYearThenSequenceThenTrace() {
		assertTrue(DateUtil.getYDOY("2026-01-04", "123").matches("0004[1-9][0-9]123"));
		// February 9 is day 31 + 9 = 40, so "0040". May 30 is day 31 + 28 + 31 + 30 + 30 = 150, so
		// "0150".
		assertTrue(DateUtil.getYDOY("2026-02-09", "123").matches("0040[1-9][0-9]123"));
		assertTrue(DateUtil.getYDOY("2026-05-30", "123").matches("0150[1-9][0-9]123"));
		String today = String.format("%04d", LocalDate.now().getDayOfYear());
		// An unparseable date falls back to today's day of year.
		assertTrue(DateUtil.getYDOY("no date", "7").matches(today + "[1-9][0-9]7"));
	}

	@Test
	public void sequenceCountsUpTo99ThenStartsAgainAt10() {
		// Starts from whatever value the shared counter has reached. Each call must add one until
		// 99, and the next call then returns 10.
		int previous = DateUtil.getNextInt();
		while (previous != 99) {
			int next = DateUtil.getNextInt();
			assertEquals(previous + 1, next);
			previous = next;
		}
		assertEquals(10, DateUtil.getNextInt());
	}
}
