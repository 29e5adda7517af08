/*
 * Checks that StatusException takes its code and message from a Play services Status, joining them
 * as "code: message".
 */
package services.status;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusExceptionTest {
    @Test
    public void messageAndCodeComeFromTheStatus() {
        StatusException busy = new StatusException(new Status(8, "busy"));
        assertEquals("8: busy", busy.getMessage());
        assertEquals(8, busy.getStatusCode());
        // A status with no message still keeps the separator, giving "8: ".
        assertEquals("8: ", new StatusException(new Status(8)).getMessage());
    }
}
