package com.torralio.android.archives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.torralio.android.archives.common.Preferences;
import com.torralio.android.archives.net.ConfigurationPropertiesRequest;
import com.torralio.stubs.server.PublisherServer;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The setup request's If-Modified-Since: the setup's own stored date, not the time line's.
 */
@RunWith(AppTestRunner.class)
public class ConfigurationPropertiesRequestTest {

    /** The server's content is dated Tue, 01 Dec 2015 08:00:00 GMT. */
    @Test
    public void asksModifiedSinceTheSetupsOwnDate() throws Exception {
        PublisherServer.start();
        Preferences.Net.setTimeLineLastModified("Wed, 02 Dec 2015 08:00:00 GMT");

        assertNotNull(new ConfigurationPropertiesRequest().loadDataFromNetwork());
        assertEquals("Tue, 01 Dec 2015 08:00:00 GMT", Preferences.Net.getConfigurationPropertiesLastModified());
        assertEquals("Wed, 02 Dec 2015 08:00:00 GMT", Preferences.Net.getTimeLineLastModified());
        // Now stored, the setup's date is sent: not modified.
        assertNull(new ConfigurationPropertiesRequest().loadDataFromNetwork());
    }
}
