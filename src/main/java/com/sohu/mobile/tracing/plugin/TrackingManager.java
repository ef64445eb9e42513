/*
 * Process-wide singleton that receives ad tracking records. init must run before records are saved
 * or retried, because it stores the application context and creates the TrackingDao that
 * uploadFaile reads; later init calls are ignored. All work goes through one single-thread
 * executor, so saves and retry passes run one at a time in the order they were submitted.
 */
package com.sohu.mobile.tracing.plugin;

import android.content.Context;

import com.sohu.mobile.tracing.plugin.entity.TrackingEntity;
import com.sohu.mobile.tracing.plugin.expose.Plugin_ExposeAction;
import com.sohu.mobile.tracing.plugin.expose.Plugin_ExposeAdBoby;
import com.sohu.mobile.tracing.plugin.expose.Plugin_VastTag;
import com.sohu.mobile.tracing.plugin.filter.TrackingFilter;
import com.sohu.mobile.tracing.plugin.storage.TrackingDao;
import com.sohu.mobile.tracing.plugin.util.TrackingLogger;
import com.sohu.upload.model.UploadRecord;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Takes the tracking records of the ads SDK: each runs as a TrackingTask on one worker thread,
 * which sends it or keeps it in the tracking store; uploadFaile resends what is kept.
 */
public class TrackingManager implements ITracking {

	private static TrackingManager instance = null;

	Context mContext;
	TrackingDao mTrackingDao;
	private String version;
	/**
	 * With a single worker thread, a retry pass and new records never run at the same time.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	public static synchronized TrackingManager getInstance() {
		if (instance == null) {
			instance = new TrackingManager();
		}
		return instance;
	}

	private TrackingManager() {
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public synchronized void init(Context context) {
		// Only the first call takes effect; contexts passed later are ignored.
		if (mContext == null) {
			mContext = context.getApplicationContext();
			mTrackingDao = new TrackingDao(mContext);
		}
	}

	@Override
	public void saveTracking2Db(Plugin_ExposeAdBoby exposeBody, String url,
			Plugin_VastTag vastTag, Plugin_ExposeAction exposeAction) {
		TrackingEntity entity = new TrackingEntity(exposeBody, url, vastTag, exposeAction, 0);
		// Every record carries its upload record, so a sendable one always reaches the upload
		// queue.
		entity.setUploadInfo(new UploadRecord(url));
		// Returns at once; the record is sent or stored later on the worker thread.
		worker.execute(new TrackingTask(this, entity));
	}

	/**
	 * Resends the kept records: each one that can be sent now leaves the store and runs as a
	 * TrackingTask again; the others stay with their retry count raised.
	 */
	@Override
	public void uploadFaile() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// If init was never called, mTrackingDao is null and this throws; the catch
					// below takes that exception.
					ArrayList<TrackingEntity> pending = mTrackingDao.queryPending();
					TrackingLogger.logInfo("uploadFaile pending=" + pending.size());
					for (TrackingEntity entity : pending) {
						entity.setUploadInfo(new UploadRecord(entity.getUrl()));
						if (TrackingFilter.getInstance().shouldTrack(entity)) {
							// The stored record is deleted first, then its task runs inline on
							// this worker thread before the next record is looked at.
							mTrackingDao.deleteById(entity.getId());
							new TrackingTask(TrackingManager.this, entity).run();
						} else {
							// Records that still can't be sent are written back along with the
							// upload record set above.
							mTrackingDao.updateEntry(entity.getId(), entity);
						}
					}
				} catch (Exception e) {
					// One failing record ends the rest of the pass; the error is only printed.
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void closeLog() {
		// A static flag, so it turns TrackingLogger output off for the whole process.
		TrackingLogger.enabled = false;
	}

	@Override
	public void setVersion(String version) {
		this.version = version;
	}
}
