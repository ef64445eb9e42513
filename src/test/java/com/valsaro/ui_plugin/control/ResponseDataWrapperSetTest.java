/*
 * A plain JUnit test with no Robolectric runner. It parses JSON through CommonDataParser into two
 * wrapper classes and reads their status, statusText and data fields by reflection. The channel
 * wrapper is expected to yield a typed list and the column wrapper a ColumnList.
 */
package com.valsaro.ui_plugin.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

import com.sohu.lib.net.parse.CommonDataParser;
import com.valsaro.ui_plugin.model.Channel;
import com.valsaro.ui_plugin.model.ColumnList;

import org.junit.Test;

import java.util.List;

public class ResponseDataWrapperSetTest {

    @Test
    public void wrappersParseStatusAndTypedData() {
        ResponseDataWrapperSet.ChannelListDataWrapper channels = (ResponseDataWrapperSet.ChannelListDataWrapper)
                new CommonDataParser(ResponseDataWrapperSet.ChannelListDataWrapper.class)
                        .parse(null, "{\"status\":200,\"statusText\":\"OK\",\"data\":[{},{}]}");
        // getField reads fields by name, so renaming a wrapper field breaks this test.
        assertEquals(200, (int) getField(channels, "status"));
        assertEquals("OK", getField(channels, "statusText"));
        List<?> data = (List<?>) getField(channels, "data");
        // The two empty JSON objects still become two list elements, each built as a Channel.
        assertEquals(2, data.size());
        assertTrue(data.get(1) instanceof Channel);

        ResponseDataWrapperSet.ColumnListDataWrapper columns = (ResponseDataWrapperSet.ColumnListDataWrapper)
                new CommonDataParser(ResponseDataWrapperSet.ColumnListDataWrapper.class)
                        .parse(null, "{\"status\":10001,\"data\":{}}");
        assertEquals(10001, (int) getField(columns, "status"));
        assertTrue(getField(columns, "data") instanceof ColumnList);
    }
}
