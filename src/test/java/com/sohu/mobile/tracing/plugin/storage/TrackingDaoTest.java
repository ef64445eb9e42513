/*
 * Round-trips tracking records through the DAO. It inserts two records, records a retry on one by
 * updating it, then checks that pending records come back ordered by retry count with every field
 * preserved. It ends by deleting one record.
 */
package com.sohu.mobile.tracing.plugin.storage;

import static org.junit.Assert.assertEquals;

import com.sohu.mobile.tracing.plugin.entity.TrackingEntity;
import com.sohu.mobile.tracing.plugin.expose.Plugin_ExposeAction;
import com.sohu.mobile.tracing.plugin.expose.Plugin_ExposeAdBoby;
import com.sohu.mobile.tracing.plugin.expose.Plugin_VastTag;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackingDaoTest {

	@Test
	public void keptRecordsComeBackLeastRetriedFirstUntilDeleted() {
		TrackingDao dao = new TrackingDao(RuntimeEnvironment.getApplication());
		dao.insert(new TrackingEntity(Plugin_ExposeAdBoby.DISPLAY, "http://t/1", Plugin_VastTag.DISPLAY,
				Plugin_ExposeAction.EXPOSE_SHOW, 0));
		dao.insert(new TrackingEntity(Plugin_ExposeAdBoby.PAD, "http://t/2", Plugin_VastTag.VAST_IMPRESSION,
				Plugin_ExposeAction.EXPOSE_CLICK, 0));
		ArrayList<TrackingEntity> pending = dao.queryPending();
		assertEquals(2, pending.size());
		TrackingEntity first = pending.get(0);
		// The URL change is saved through updateEntry; the later check of getUptimes shows the
		// update also counted one retry.
		first.setUrl("http://t/1?retry=1");
		dao.updateEntry(first.getId(), first);

		pending = dao.queryPending();
		// t/2 now comes first because it has 0 retries against t/1's 1, so queryPending orders by
		// fewest retries.
		assertEquals("http://t/2", pending.get(0).getUrl());
		assertEquals(Plugin_ExposeAdBoby.PAD, pending.get(0).getAdBody());
		assertEquals(Plugin_VastTag.VAST_IMPRESSION, pending.get(0).getVastTag());
		assertEquals(Plugin_ExposeAction.EXPOSE_CLICK, pending.get(0).getExposeAction());
		assertEquals("http://t/1?retry=1", pending.get(1).getUrl());
		assertEquals(1, pending.get(1).getUptimes());

		// Deleting one of the two pending records leaves one.
		dao.deleteById(pending.get(0).getId());
		assertEquals(1, dao.queryPending().size());
	}
}
