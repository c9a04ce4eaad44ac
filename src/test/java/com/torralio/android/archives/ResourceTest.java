/*
 * Checks Resource's download state for id 7: a zip file named after the id does not count, only a
 * folder named after the id does. An update is due only when the time passed is later than that
 * folder's last-modified time. Here 1000 ms later returns true and the same instant returns false.
 */
package com.torralio.android.archives;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torralio.android.archives.model.Resource;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A resource is downloaded once its folder exists, and outdated when its event was modified
 * after the folder.
 */
@RunWith(AppTestRunner.class)
public class ResourceTest {

    @Test
    public void downloadedAndOutdatedFollowTheFolder() throws Exception {
        Resource resource = Resource.createFromJSON(new JSONObject("{\"id\":7,\"zip\":\"http://www.publisher.example/7.zip\"}"));
        File folder = new File(Config.STORAGE_PATH, "7");
        assertFalse(resource.isAlreadyDownload());
        new File(Config.STORAGE_PATH, "7.zip").createNewFile();
        assertFalse(resource.isAlreadyDownload());

        folder.mkdirs();
        folder.setLastModified(1400000000000L);
        assertTrue(resource.isAlreadyDownload());
        assertTrue(resource.shouldUpdate(1400000001000L));
        assertFalse(resource.shouldUpdate(1400000000000L));
    }
}
