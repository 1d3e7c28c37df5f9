package zone.yes.mclibs.constant;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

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
}
