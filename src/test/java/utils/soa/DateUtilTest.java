package utils.soa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class DateUtilTest {

	@Test
	public void nextDateRollsOverMonthsYearsAndLeapDays() {
		assertEquals("2026-02-01", DateUtil.getNextDate("2026-01-31"));
		assertEquals("2027-01-01", DateUtil.getNextDate("2026-12-31"));
		assertEquals("2024-02-29", DateUtil.getNextDate("2024-02-28"));
		assertEquals("2024-03-01", DateUtil.getNextDate("2024-02-29"));
		assertEquals("", DateUtil.getNextDate("not a date"));
		assertEquals("", DateUtil.getNextDate(null));
	}

	@Test
	public void subtractsDateTimesInMilliseconds() {
		assertEquals("2000", DateUtil.subDateTime("10:00:00", "10:00:02", "HH:mm:ss"));
		assertEquals("-2000", DateUtil.subDateTime("10:00:02", "10:00:00", "HH:mm:ss"));
		assertEquals("-1", DateUtil.subDateTime(null, "10:00:00", "HH:mm:ss"));
		assertEquals("-1", DateUtil.subDateTime("ten", "10:00:00", "HH:mm:ss"));
	}
}
