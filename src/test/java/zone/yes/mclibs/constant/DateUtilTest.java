package zone.yes.mclibs.constant;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The server's dates, which list paging sends back as the last item's time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateUtilTest {

    @Test
    public void readsServerDatesAsUtcWhateverTheDeviceZone() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            assertEquals(1456821000123L, DateUtil.strToDate("2016-03-01T08:30:00.123Z").getTime());
            assertEquals("1456821000123", DateUtil.strToDateLong("2016-03-01T08:30:00.123Z"));
            assertEquals("", DateUtil.strToDateLong("2016-03-01 08:30"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    /** A user's data page shows the age in whole years: ten days before the 30th birthday is 29. */
    @Test
    public void ageCountsCalendarYears() {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -30);
        birth.add(Calendar.DATE, 10);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'12:00:00.000'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals("29岁", DateUtil.birthToAge(sdf.format(birth.getTime())));
    }

    /** The camera tab keeps a card only from today: the same day a year ago is not today. */
    @Test
    public void todayIsTheSameDateNotOnlyTheSameDayOfMonth() {
        Calendar time = Calendar.getInstance();
        assertTrue(DateUtil.isDateToday(time.getTimeInMillis()));
        time.add(Calendar.YEAR, -1);
        assertFalse(DateUtil.isDateToday(time.getTimeInMillis()));
    }
}
