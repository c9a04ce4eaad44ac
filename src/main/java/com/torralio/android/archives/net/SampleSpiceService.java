/*
 * Supplies the RoboSpice service with a cache manager that holds two file-based persisters. One
 * stores String results and the other stores InputStream results, matching the result types of the
 * requests in this package. Both persisters save asynchronously.
 */
package com.torralio.android.archives.net;

import android.app.Application;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.binary.InFileInputStreamObjectPersister;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.string.InFileStringObjectPersister;

/**
 *  data Spice service.
 */
public class SampleSpiceService extends SpiceService {

    @Override
    public CacheManager createCacheManager(Application application) {
        CacheManager cacheManager = new CacheManager();
        InFileStringObjectPersister stringObjectPersister = null;
        // A CacheCreationException is only printed here.
        try {
            stringObjectPersister = new InFileStringObjectPersister(application);
        }
        catch (CacheCreationException e) {
            e.printStackTrace();
        }
        InFileInputStreamObjectPersister inputStreamObjectPersister = null;
        try {
            inputStreamObjectPersister = new InFileInputStreamObjectPersister(application);
        }
        catch (CacheCreationException e) {
            e.printStackTrace();
        }
        
        // Asynchronous saving lets a result be delivered before its cache write has finished.
        stringObjectPersister.setAsyncSaveEnabled(true);
        inputStreamObjectPersister.setAsyncSaveEnabled(true);
        
        cacheManager.addPersister(stringObjectPersister);
        cacheManager.addPersister(inputStreamObjectPersister);
        return cacheManager;
    }


}
