package core;

/**
 * A date broken into year, month and day, converted from serial numbers of the 1900 date system:
 * serial 1 is 1900-01-01 and serial 60 is the 1900-02-29 that this system counts.
 */
public class DateValue
{
	public short m_nYear;
	public short m_nMonth;
	public short m_nDay;

	/** The serial number of 9999-12-31, the last valid date. */
	private static final double MAX_SERIAL = 2958465;

	public static boolean isLeapYear(int nYear)
	{
		// 1900 counts as a leap year in this date system.
		return nYear % 4 == 0 && (nYear % 100 != 0 || nYear % 400 == 0 || nYear == 1900);
	}

	public static int getDaysInMonth(int nMonth, int nYear)
	{
		switch (nMonth)
		{
		case 2:
			return isLeapYear(nYear) ? 29 : 28;
		case 4: case 6: case 9: case 11:
			return 30;
		default:
			return 31;
		}
	}

	public static boolean isValidDate(double dSerial)
	{
		// Serials from 0 up to but not including 2958466. Fractions are allowed.
		return dSerial >= 0 && dSerial < MAX_SERIAL + 1;
	}

	/** Fills year, month and day from the serial number; false if it is not a valid date. */
	public boolean numberToDate(double dSerial, int nMode)
	{
		if (!isValidDate(dSerial))
			return false;
		// The fraction is dropped. Example: 45.75 gives the date of serial 45.
		int nDays = (int) dSerial;
		if (nDays < 61)
		{
			// Serial 0 is 1900-01-00 and 60 the 1900-02-29 of the 1900 system.
			m_nYear = 1900;
			m_nMonth = (short) (nDays <= 31 ? 1 : 2);
			// Example: 59 gives 1900-02-28 and 60 gives 1900-02-29.
			m_nDay = (short) (nDays <= 31 ? nDays : nDays - 31);
			return true;
		}
		// From 61 on, the LocalDate count skips the 1900-02-29 that 60 stands for. Example: 61 is
		// 60 days after 1899-12-31, 1900-03-01.
		java.time.LocalDate d = java.time.LocalDate.of(1899, 12, 31).plusDays(nDays - 1);
		m_nYear = (short) d.getYear();
		m_nMonth = (short) d.getMonthValue();
		m_nDay = (short) d.getDayOfMonth();
		return true;
	}

	/** The 1-based day of the year. */
	public int getDayOfYear()
	{
		int n = m_nDay;
		// Example: 1900-03-01 gives 31 + 29 + 1 = 61, counting the 1900 leap day.
		for (int m = 1; m < m_nMonth; m++)
			n += getDaysInMonth(m, m_nYear);
		return n;
	}
}
